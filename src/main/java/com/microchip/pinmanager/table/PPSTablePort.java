package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPort;
import com.microchip.pinmanager.PPSState;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;

/**
 * The header of a port in Ports order, spanning the columns of its visible pins. A right-click
 * offers to hide the port, then the table's entries.
 */
public class PPSTablePort extends JLabel {
	private PPSPort _port;

	public PPSTablePort(PPSPort port) {
		super(port.name, CENTER);
		_port = port;
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getButton() != MouseEvent.BUTTON3)
					return;
				JPopupMenu menu = new JPopupMenu();
				JMenuItem hide = new JMenuItem("Hide");
				hide.addActionListener(e -> {
					_port.setHidden(true);
					PPSState.rebuild();
				});
				menu.add(hide);
				PPSState.getTable().fillMenu(menu, false);
				menu.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		});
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
