package com.microchip.pinmanager.diagram;

// SKELETON: to be written (diagram helper); the constructor and getters are fixed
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
