package com.microchip.pinmanager.diagram;

import javax.swing.JPanel;

// SKELETON: to be written (diagram helper)
public class PPSDiagram extends JPanel {
	public PPSDiagram() {
	}

	public void rebuild() {
	}
}
