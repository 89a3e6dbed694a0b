package com.microchip.pinmanager.settings;

import java.util.EnumSet;

/** Pin settings of a PPS device: every column, pull-down included. */
public class PPSSettingsTable extends PinSettingsTable {
	public PPSSettingsTable() {
		super(EnumSet.allOf(Column.class));
	}
}
