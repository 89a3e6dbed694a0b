// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.ui;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The host window's context toolbar, where a window puts its own controls while it is shown. */
public class ContextToolBar extends JPanel {
    public static class Item {
        public String category;
        public String id;
        public JComponent component;
    }

    private static ContextToolBar instance;
    private final List<Item> items = new ArrayList<>();

    /** The launcher makes the one toolbar of the host window; there is none headless. */
    public ContextToolBar() {
        super(new FlowLayout(FlowLayout.LEFT));
        instance = this;
    }

    public static ContextToolBar getInstance() { return instance; }

    public void addItem(Item item) {
        items.add(item);
        add(item.component);
        revalidate();
        repaint();
    }

    public void removeCategory(String category) {
        items.removeIf(item -> {
            if (!item.category.equals(category)) {
                return false;
            }
            remove(item.component);
            return true;
        });
        revalidate();
        repaint();
    }
}
