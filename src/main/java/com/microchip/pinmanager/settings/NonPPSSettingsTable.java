package com.microchip.pinmanager.settings;

import java.util.EnumSet;

/** Pin settings of a non-PPS device, whose port registers have no pull-down. */
public class NonPPSSettingsTable extends PinSettingsTable {
	public NonPPSSettingsTable() {
		super(EnumSet.range(Column.NUMBER, Column.PULL_UP));
	}
}
