// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

/** One symbol of the configuration tree; its value is kept as text. */
public class Symbol {
    private final String name;
    String value;
    private boolean force;
    private boolean forceUpdate;

    Symbol(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public String getStringValue() { return value; }

    /** A forced value is one the plug-in pinned; the tree shows it as such. */
    public void setForce(boolean force) { this.force = force; }

    public boolean getForce() { return force; }

    /** Listeners of a symbol with forced update hear every write, even of the same value. */
    public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }

    boolean getForceUpdate() { return forceUpdate; }
}
