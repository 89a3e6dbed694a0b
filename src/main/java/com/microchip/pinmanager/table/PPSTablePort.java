package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPort;

import javax.swing.JLabel;

// SKELETON: to be written (table helper)
public class PPSTablePort extends JLabel {
	private PPSPort _port;

	public PPSTablePort(PPSPort port) {
		_port = port;
	}

	public boolean getHidden() {
		return _port.getHidden();
	}

	public void rebuild() {
	}
}
