package com.microchip.pinmanager.diagram;

/**
 * The outline of a package as the device file gives it: its name, its kind ("quad" with pins on
 * four sides, or "dual" with pins on two) and its pin count.
 */
public class PPSDiagramLayout {
	private final String _name;
	private final String _kind;
	private final int _pinCount;

	public PPSDiagramLayout(String name, String kind, int pinCount) {
		_name = name;
		_kind = kind;
		_pinCount = pinCount;
	}

	public String getName() { return _name; }
	public String getKind() { return _kind; }
	public int getPinCount() { return _pinCount; }
}
