// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.plugin;

/** Base of every plug-in the host loads. */
public abstract class Plugin {
    public abstract String getName();
    public abstract String getVersion();
    public abstract boolean load(String pluginPath);
    public abstract boolean unload();
}
