// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.window;

import javax.swing.JPanel;

/** A plug-in window that the host shows and the user can close. */
public class CloseableWindow extends JPanel {
    private final String title;

    public CloseableWindow(String name, String title) {
        setName(name);
        this.title = title;
        setVisible(false);
    }

    public String getTitle() { return title; }

    public void onShow() {
    }

    public void onHide() {
    }

    /** The user closed the window. */
    public void onCloseAction() {
    }
}
