package com.microchip.pinmanager.diagram;

import com.microchip.mhc.window.CloseableWindow;

// SKELETON: to be written (diagram helper)
public class PPSDiagramWindow extends CloseableWindow {
	public PPSDiagramWindow() {
		super("pindiagram", "Pin Diagram");
	}
}
