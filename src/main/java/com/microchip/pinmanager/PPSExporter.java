package com.microchip.pinmanager;

// SKELETON: to be written (exporter helper)
public class PPSExporter {
	public void exportPPSDiagram(String pngPath) {
	}

	public void exportPPSTable(String xlsxPath) {
	}
}
