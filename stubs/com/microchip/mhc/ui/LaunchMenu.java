// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.ui;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** The host's Launch menu, where plug-ins put the items that open their windows. */
public class LaunchMenu {
    private static final JMenu menu = new JMenu("Launch");

    public static JMenu getMenu() { return menu; }

    public static void addItem(JMenuItem item) { menu.add(item); }

    public static void removeItem(String label) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                menu.remove(c);
            }
        }
    }
}
