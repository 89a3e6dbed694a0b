package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;

/**
 * The pin-number cell of a table column, bound by the column header to the pin of its slot. Its
 * PinPopup is opened from the column's label.
 */
public class PPSTablePin extends JLabel {
	/** Right-click menu for a pin: Hide this pin, then the table's entries. */
	public class PinPopup extends JPopupMenu {
		PinPopup() {
			JMenuItem hide = new JMenuItem("Hide");
			hide.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_pin._hidden = true;
					PPSState.rebuild();
				}
			});
			add(hide);
			PPSState.getTable().fillMenu(this, false);
		}
	}

	private PPSPin _pin;

	public PPSTablePin() {
		setHorizontalAlignment(CENTER);
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setSize(PPSTable.CellWidth, PPSTable.CellHeight);
	}

	/** Binds the slot to a pin, or to none, and shows the pin's number in the current package. */
	public void setPin(PPSPin pin) {
		_pin = pin;
		setText(pin == null ? null : pin.number());
	}

	public PPSPin getPin() {
		return _pin;
	}

	public PinPopup createPinPopup() {
		return new PinPopup();
	}
}
