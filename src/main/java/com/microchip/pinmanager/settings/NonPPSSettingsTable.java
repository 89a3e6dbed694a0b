package com.microchip.pinmanager.settings;

// SKELETON: to be written (settings helper)
public class NonPPSSettingsTable extends PinSettingsTable {
	public NonPPSSettingsTable() {
	}
}
