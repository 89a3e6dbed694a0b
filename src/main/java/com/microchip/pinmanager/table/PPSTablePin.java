package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

// SKELETON: to be written (table helper)
public class PPSTablePin extends JLabel {
	public class PinPopup extends JPopupMenu {
	}

	private PPSPin _pin;

	public PPSTablePin() {
	}

	public void setPin(PPSPin pin) {
		_pin = pin;
	}

	public PPSPin getPin() {
		return _pin;
	}

	public PinPopup createPinPopup() {
		return new PinPopup();
	}
}
