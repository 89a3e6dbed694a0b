package com.microchip.pinmanager.diagram;

/**
 * The outline of a package as the device file gives it: its name and its kind, "quad" with pins
 * on four sides or "dual" with pins on two.
 */
public class PPSDiagramLayout {
	private final String _name;
	private final String _kind;

	public PPSDiagramLayout(String name, String kind) {
		_name = name;
		_kind = kind;
	}

	public String getName() { return _name; }
	public String getKind() { return _kind; }
}
