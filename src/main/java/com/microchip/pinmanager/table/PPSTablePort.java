package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPort;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/**
 * The header of a port in Ports order, spanning the columns of its visible pins.
 */
public class PPSTablePort extends JLabel {
	private PPSPort _port;

	public PPSTablePort(PPSPort port) {
		super(port.name, CENTER);
		_port = port;
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}

	public boolean getHidden() {
		return _port.getHidden();
	}

	/** Sizes the header to the pins that get a column in Ports order: numbered, visible, with a port bit. */
	public void rebuild() {
		int n = 0;
		for (PPSPin pin : _port.pins)
			if (pin.port_pin != -1 && pin.number() != null && !pin.getHidden())
				++n;
		setSize(n * PPSTable.CellWidth, PPSTable.CellHeight);
	}
}
