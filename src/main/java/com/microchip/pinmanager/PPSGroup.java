/*
 * Holds a named group of PPS pin names plus the functions, each a name and direction, that can be
 * assigned to the whole group.
 */
package com.microchip.pinmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A structure for storing PPS pins that can be assigned to collectively
 * 
 */
public class PPSGroup {
	public class GroupFunction {
		public String name;
		public String direction;
	}

	public String id;
	public List<String> pins;
	public List<GroupFunction> functions;
	
	public PPSGroup() {
		pins = new ArrayList<>();
		functions = new ArrayList<>();
	}
	
	/**
	 * After destroy both lists are null, so any later call such as containsPin or addFunction
	 * throws NullPointerException.
	 */
	public void destroy() {
		pins.clear();
		pins = null;
		functions.clear();
		functions = null;
	}
	
	public void addFunction(String name, String direction, Map<String, String> constraints) {
		GroupFunction grpFunc = new GroupFunction();
		grpFunc.name = name;
		grpFunc.direction = direction;
		functions.add(grpFunc);
	}
	
	public boolean containsPin(String name) {
		return pins.contains(name);
	}
}
