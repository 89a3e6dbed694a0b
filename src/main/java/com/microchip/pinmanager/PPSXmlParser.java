package com.microchip.pinmanager;

// SKELETON: to be written (parser helper)
public class PPSXmlParser {
	public PPSXmlParser() {
	}

	public boolean parse() throws Exception {
		return false;
	}
}
