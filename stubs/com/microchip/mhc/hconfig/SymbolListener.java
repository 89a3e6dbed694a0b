// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

/** Hears the changes of the symbols it listens to. */
public abstract class SymbolListener {
    public abstract void symbolChanged(Symbol sym, boolean loading);

    public void listenToSymbol(String name) { HConfig.listen(name, this); }

    public void detachAllSymbols() { HConfig.detach(this); }
}
