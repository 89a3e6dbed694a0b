// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Shows each plug-in window in a frame of its own, editors above and output below. */
public class WindowManager {
    public enum ComponentArea { EDITOR, OUTPUT }

    private static final Map<CloseableWindow, JFrame> frames = new HashMap<>();

    public static void openWindow(final CloseableWindow w, ComponentArea area) {
        if (frames.containsKey(w)) {
            return;
        }
        JFrame frame = new JFrame(w.getTitle());
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                w.onCloseAction();
            }
        });
        frame.add(w);
        frame.setSize(area == ComponentArea.EDITOR ? 640 : 1000, area == ComponentArea.EDITOR ? 520 : 420);
        frame.setLocation(area == ComponentArea.EDITOR ? 660 * (frames.size() % 2) : 0,
                area == ComponentArea.EDITOR ? 0 : 540);
        frames.put(w, frame);
        frame.setVisible(true);
        w.setVisible(true);
        w.onShow();
    }

    public static void closeWindow(CloseableWindow w) {
        JFrame frame = frames.remove(w);
        if (frame == null) {
            return;
        }
        w.setVisible(false);
        w.onHide();
        frame.dispose();
    }

    public static void focusWindow(CloseableWindow w) {
        JFrame frame = frames.get(w);
        if (frame != null) {
            frame.toFront();
            frame.requestFocus();
        }
    }
}
