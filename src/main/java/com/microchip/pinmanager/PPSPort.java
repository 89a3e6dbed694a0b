package com.microchip.pinmanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A port of the device: the pins named R<port><bit>, such as RB12 for bit 12 of port B. The None
 * port holds the pins that no lettered port claims; they have no port bit (port_pin -1).
 */
public class PPSPort implements Comparable<PPSPort> {

	public static String None = "None";

	public String name;
	public List<PPSPin> pins;
	private boolean _hidden = false;

	/**
	 * Claims its pins from the given list: the None port every pin, a lettered port the pins
	 * named after it, taking them from the port that held them before.
	 */
	public PPSPort(String name, List<PPSPin> allPins) {
		this.name = name;
		this.pins = new ArrayList<PPSPin>();

		Iterator<PPSPin> itr = allPins.iterator();
		while (itr.hasNext()) {
			PPSPin pin = itr.next();
			if (name.equals(None)) {
				claim(pin, -1);
			} else if (pin.getName().matches("^R" + name + "[0-9]+")) {
				claim(pin, Integer.parseInt(pin.getName().substring(name.length() + 1)));
			}
		}
	}

	private void claim(PPSPin pin, int bit) {
		if (pin.port != null) pin.port.pins.remove(pin);
		pin.port = this;
		pin.port_pin = bit;
		this.pins.add(pin);
	}

	public void destroy() {
		this.pins.clear();
		this.pins = null;
	}

	public boolean getHidden() {
		return this._hidden;
	}

	public void setHidden(boolean b) {
		this._hidden = b;
	}

	/**
	 * The None port comes first, then the lettered ports by name.
	 */
	@Override
	public int compareTo(PPSPort p) {
		if (this.name.equals(p.name)) return 0;
		if (this.name.equals(None)) return -1;
		if (p.name.equals(None)) return 1;
		return this.name.compareTo(p.name);
	}
}
