// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc;

/** The host's mode: an IDE with windows, or headless generation. */
public class Core {
    public enum Type { IDE, Headless }

    private static final Core instance = new Core();
    private Type type = Type.IDE;

    public static Core getInstance() { return instance; }

    public Type getType() { return type; }

    /** Called by the launcher. */
    public void setType(Type type) { this.type = type; }
}
