package com.microchip.pinmanager.settings;

import javax.swing.JTable;

// SKELETON: to be written (settings helper)
public abstract class PinSettingsTable extends JTable {
	public void rebuild() {
	}

	public void destroy() {
	}
}
