// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

/** A file the configuration declares: its logical name and where it lies. */
public class FileDesc {
    private final String logicalPath;
    private final String physicalPath;

    public FileDesc(String logicalPath, String physicalPath) {
        this.logicalPath = logicalPath;
        this.physicalPath = physicalPath;
    }

    public String getLogicalPath() { return logicalPath; }

    public String getPhysicalPath() { return physicalPath; }
}
