/*
 * Reads a pin manager family XML file into the shared PPSState. parse builds a DOM with
 * newDocumentBuilder, then hands the single groups element to parse_groups and the single modules
 * element to parse_modules, which register PPSGroup and PPSModule objects as they go. Function
 * constraints inside modules are expanded by generateKeyValueLists and added to the module as
 * enable or debug constraints. Any structural error returns false up the chain, but objects
 * registered before the error stay in PPSState.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PPSFamilyXmlParser {
		
	/**
	 * Only element children that have an id and child nodes become groups. A pin or function
	 * without a name stops the whole parse with false, while a group left with no pins or no
	 * functions is dropped silently.
	 */
	private boolean parse_groups(Node groups) {
		NodeList group_list = groups.getChildNodes();
		for(int i = 0; i < group_list.getLength(); i++) {
			if(group_list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Node n = group_list.item(i);
				if(!n.hasChildNodes()) continue;
				if(n.getNodeType() != Node.ELEMENT_NODE) continue;
				Element grp_el = (Element)n;
				if(!grp_el.hasAttribute("id")) continue;
				
				PPSGroup grp = new PPSGroup();
				grp.id = grp_el.getAttribute("id");
				
				NodeList children = grp_el.getChildNodes();
				for(int j = 0; j < children.getLength(); j++) {
					Node cn = children.item(j);
					if(cn.getNodeType() == Node.ELEMENT_NODE) {
						Element el = (Element)cn;
						if(el.getNodeName().equals("pin")) {
							if(!el.hasAttribute("name")) return false;
							grp.pins.add(el.getAttribute("name"));
						} else if(el.getNodeName().equals("function")) {
							if(!el.hasAttribute("name")) return false;
							// On PPS devices every function must name a direction or the parse
							// fails; other devices pass the fixed string "fake" in its place.
							if(PPSState.isPPSDevice()) {
								if(!el.hasAttribute("direction")) return false;
								grp.addFunction(el.getAttribute("name"),el.getAttribute("direction"),null);
							} else {
								grp.addFunction(el.getAttribute("name"),"fake",null);
							}
						}
					}
				}
				
				if(grp.pins.isEmpty() || grp.functions.isEmpty()) continue;
				PPSState.addGroup(grp);
			}
		}
		
		return true;
	}
			
	/**
	 * Expands a key and a value that may each end in a numeric range written as root[first-last].
	 * For example, key "IO[2-4]" adds IO2, IO3 and IO4 to keys, while a plain value "1" adds just
	 * "1" to vals. A range that does not parse as two integers adds nothing, leaving the caller an
	 * empty list for that side.
	 */
	private void generateKeyValueLists(String key, String val, List<String> keys, List<String> vals) {
		
		String root;
		String[] sz;
		
		if(key.contains("[") && key.contains("]")) {
			try {
				root = key.substring(0,key.indexOf("["));
				sz = key.substring(key.indexOf("[")+1,key.indexOf("]")).split("-");
				
				// Bounds are inclusive, and a reversed range such as [4-2] adds nothing.
				for(int j = Integer.parseInt(sz[0]); j <= Integer.parseInt(sz[1]); j++) {
					keys.add(root + String.valueOf(j));
				}
			} catch(Exception ex) {
				//exception generated if array is not numerical and should be ignored
			}
		} else {
			keys.add(key);
		}
		
		if(val.contains("[") && val.contains("]")) {
			try {
				root = val.substring(0,val.indexOf("["));
				sz = val.substring(val.indexOf("[")+1,val.indexOf("]")).split("-");
				
				for(int j = Integer.parseInt(sz[0]); j <= Integer.parseInt(sz[1]); j++) {
					vals.add(root + String.valueOf(j));
				}
			} catch(Exception ex) {
				//exception generated if array is not numerical and should be ignored
			}
		} else {
			vals.add(val);
		}
	}
		
	/**
	 * Each child element is one key/value pair, and every expanded key is paired with every
	 * expanded value. So a key range of three names and a value range of two add six enable
	 * constraints for the function.
	 */
	private void parse_function_enable_constraint(Element constraint, PPSModule mod, String function) {
		NodeList pair_list = constraint.getChildNodes();
		
		for(int i=0; i < pair_list.getLength(); i++) {
			Node n = pair_list.item(i);
			if(n.getNodeType() != Node.ELEMENT_NODE) continue;
			Element el = (Element)n;
			
			List<String> keys = new ArrayList<String>(), vals = new ArrayList<String>();
			generateKeyValueLists(el.getAttribute("key"),el.getAttribute("value"),keys,vals);
			for(String key : keys) {
				for(String val : vals) {
					mod.addFunctionEnableConstraint(function,key,val);
				}
			}
		}
	}

	/**
	 * Unlike enable constraints, debug keys and values are passed through as written, with no
	 * range expansion.
	 */
	private void parse_function_debug_constraint(Element constraint, PPSModule mod, String function) {
		NodeList pair_list = constraint.getChildNodes();
		
		for(int i=0; i < pair_list.getLength(); i++) {
			Node n = pair_list.item(i);
			if(n.getNodeType() != Node.ELEMENT_NODE) continue;
			Element el = (Element)n;
			
			mod.addFunctionDebugConstraint(function, el.getAttribute("key"), el.getAttribute("value"));
		}
	}
	
	/**
	 * Every element child becomes a PPSModule registered with PPSState, and a missing module or
	 * function name returns false at once. The empty-list check also counts whitespace text nodes,
	 * so only a truly empty modules element fails it.
	 */
	private boolean parse_modules(Node modules) {
		NodeList module_list = modules.getChildNodes();
		if(module_list.getLength() == 0) return false;
		
		for(int i=0; i < module_list.getLength(); i++) {
			Node n = module_list.item(i);
			boolean analog = false;
			if(n.getNodeType() == Node.ELEMENT_NODE) {
				Element nel = (Element)n;
				
				PPSModule mod = new PPSModule();
				
				if(!nel.hasAttribute("name")) return false;
				mod.setName(nel.getAttribute("name"));
				
				if(nel.hasAttribute("desc")) mod.setDesc(nel.getAttribute("desc"));
				if(nel.hasAttribute("analog") && nel.getAttribute("analog").equals("true")) analog = true;
				
				NodeList children = nel.getChildNodes();
				
				for(int j=0; j < children.getLength(); j++) {
					Node cn = children.item(j);
					if(cn.getNodeType() == Node.ELEMENT_NODE) {
						Element el = (Element)cn;
						if(el.getNodeName().equals("function")) {
							if(!el.hasAttribute("name")) return false;
							mod.function_names.add(el.getAttribute("name"));
							// A module flagged analog marks each of its direct function children
							// analog, whatever their own flag says.
							if((el.hasAttribute("analog") && el.getAttribute("analog").equals("true")) || analog) {
								mod.addAnalogFunction(el.getAttribute("name"));
							}

							NodeList fchl = el.getChildNodes();
							if(children.getLength() == 0) continue;
							
							for(int k = 0; k < fchl.getLength(); k++) {
								Node fcn = fchl.item(k);
								if(fcn.getNodeType() == Node.ELEMENT_NODE) {
									Element fel = (Element)fcn;

									// Nested function elements only add their names to
									// function_names; they are never marked analog and their
									// children are not read.
									if(fel.getNodeName().equals("function")) {
										if(!fel.hasAttribute("name")) return false;
										mod.function_names.add(fel.getAttribute("name"));

									} else if(fel.getNodeName().equals("constraint")) {
										// Constraints attach to the enclosing function's name. A
										// type other than enable or debug, including a missing
										// type read as an empty string, is ignored.
										String type = fel.getAttribute("type");
										if(type != null) {
											if(type.equals("enable")) {
												parse_function_enable_constraint(fel,mod,el.getAttribute("name"));
											} else if(type.equals("debug")) {
												parse_function_debug_constraint(fel,mod,el.getAttribute("name"));
											}
										}
									}
								}
							}
						}
					}
				}
				
				PPSState.addModule(mod);
			}
		}
		
		return true;
	}
	
	/**
	 * The builder every pin manager XML file is read with.
	 */
	static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// With namespace awareness off, elements are matched by plain tag names such as groups and
		// modules.
		docFactory.setNamespaceAware(false);
		docFactory.setValidating(false);

		// These features turn off DTD loading and external entities, so parsing reads only the
		// given file. A parser that rejects a feature throws ParserConfigurationException.
		docFactory.setFeature("http://xml.org/sax/features/namespaces",false);
		docFactory.setFeature("http://xml.org/sax/features/validation",false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar",false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		// do not resolve external entities
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		return docFactory.newDocumentBuilder();
	}

	/**
	 * Returns true only when the file exists and parses, holds exactly one modules element, and
	 * both section parsers succeed. Parser and I/O exceptions are logged and turned into false.
	 */
	public boolean parse(File file) {
		Log.write("PinMgr", Log.Severity.Info, "Parsing family file: " + file.getAbsoluteFile(),Log.Level.DEBUG);
		if(file == null || !file.exists()) {
			Log.write("PinMgr", Log.Severity.Error, "Family file does not exist: " + file.getAbsolutePath(),Log.Level.DEBUG);
			Log.write("PinMgr", Log.Severity.Error, "Error creating pin table.  Pin management will not be available.",Log.Level.USER);
			return false;
		}

		try {
		
			DocumentBuilder docBuilder = newDocumentBuilder();

			Document doc = docBuilder.parse(file);
			if(doc == null) return false;
			
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			if(root == null) return false;
			
			// getElementsByTagName searches all descendants, so exactly one groups element
			// anywhere under the root is required. Zero or several mark the device as non-PPS and
			// skip group parsing.
			NodeList groups = root.getElementsByTagName("groups");
			if(groups.getLength() == 1) {
				Node groups_node = groups.item(0);
				if(!parse_groups(groups_node)) return false;
			} else {
				PPSState.setPPSDevice(false);
			}
			
			NodeList modules = root.getElementsByTagName("modules");
			if(modules.getLength() != 1) return false;
			Node modules_node = modules.item(0);
			if(!parse_modules(modules_node)) return false;

			return true;
		} catch(ParserConfigurationException | SAXException | IOException pce) {
			Log.write("PinMgr", Log.Severity.Error, "XML Parsing failed for file: " + file.getAbsolutePath(),Log.Level.DEBUG);
			Log.write("PinMgr", Log.Severity.Error, "XML Error: " + pce.getMessage(),Log.Level.DEBUG);
			return false;
		}
		
	}
}
