// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.ui;

import java.awt.Frame;

/** The host's user interface: its root window, null when headless. */
public class UIIntf {
    private static final UIIntf instance = new UIIntf();
    private Frame rootWindow;

    public static UIIntf getInstance() { return instance; }

    public Frame getRootWindow() { return rootWindow; }

    public void setRootWindow(Frame rootWindow) { this.rootWindow = rootWindow; }
}
