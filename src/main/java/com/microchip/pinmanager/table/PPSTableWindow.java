package com.microchip.pinmanager.table;

import com.microchip.mhc.window.CloseableWindow;

// SKELETON: to be written (table helper)
public class PPSTableWindow extends CloseableWindow {
	public PPSTableWindow() {
		super("pintable", "Pin Table");
	}
}
