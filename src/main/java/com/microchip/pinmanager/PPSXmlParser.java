package com.microchip.pinmanager;

import com.microchip.mhc.hconfig.HConfig;
import com.microchip.pinmanager.diagram.PPSDiagramLayout;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the pin XML of the host's device (tree symbol DEVICE) into PPSState: the packages with
 * their diagram layouts, the pins, and the family file the root names, read by
 * PPSFamilyXmlParser.
 */
public class PPSXmlParser {

	/**
	 * Throws when the device file is missing or malformed, or when the family file fails to parse.
	 */
	public void parse() throws Exception {
		File file = new File(PPSState.getXMLPath() + HConfig.getStringSymbolValue("DEVICE") + ".xml");

		Element root = PPSFamilyXmlParser.newDocumentBuilder().parse(file).getDocumentElement();

		// The family file is named relative to the pin_xml folder.
		if(!new PPSFamilyXmlParser().parse(new File(PPSState.getXMLPath() + root.getAttribute("family")))) {
			throw new Exception("Failed to parse family file of " + file.getAbsolutePath());
		}

		NodeList packages = root.getElementsByTagName("package");
		for(int i = 0; i < packages.getLength(); i++) {
			Element el = (Element)packages.item(i);
			String name = el.getAttribute("name");
			PPSState.addPackage(name);
			PPSState.addDiagramLayout(name, new PPSDiagramLayout(name, el.getAttribute("layout")));
		}

		NodeList pins = root.getElementsByTagName("pin");
		for(int i = 0; i < pins.getLength(); i++) {
			Element el = (Element)pins.item(i);
			PPSPin pin = new PPSPin();
			pin.setName(el.getAttribute("name"));
			pin.set5V(el.getAttribute("tolerant5v").equals("true"));

			NodeList numbers = el.getElementsByTagName("number");
			for(int j = 0; j < numbers.getLength(); j++) {
				Element num = (Element)numbers.item(j);
				pin.pin_map.put(num.getAttribute("package"), num.getAttribute("value"));
			}

			// Function order is the pin's priority order.
			NodeList functions = el.getElementsByTagName("function");
			for(int j = 0; j < functions.getLength(); j++) {
				pin.function_names.add(((Element)functions.item(j)).getAttribute("name"));
			}

			PPSState.addPin(pin);
		}
	}
}
