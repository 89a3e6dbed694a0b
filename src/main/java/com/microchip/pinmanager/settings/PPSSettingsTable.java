package com.microchip.pinmanager.settings;

// SKELETON: to be written (settings helper)
public class PPSSettingsTable extends PinSettingsTable {
	public PPSSettingsTable() {
	}
}
