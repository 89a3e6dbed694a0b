package com.microchip.pinmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A structure for storing module names and the PPS functions that belong
 * to the module
 * 
 */
public class PPSModule implements Comparable<PPSModule> {

	private String _name;
	private String _desc;
	
	public List<String> function_names;

	public List<PPSFunction> functions;

	private final Map<String, Map<String, List<String>>> _functionEnableConstraints;
	private final Map<String, Map<String, String>> _functionDebugConstraints;
	private List<String> _enabledConstraints;
	private boolean _hidden = false;
	private boolean _analog = false;	// All functions are analog
	/**
	 * Separate from _analog: isFunctionAnalog() consults only this set, and setAnalog() marks no
	 * function.
	 */
	private final Set<String> _analogFunctions; // Only certain functions are analog
	private boolean _defaultValuesEnabled;

	public PPSModule() {
		_name = "";
		_hidden = false;
		function_names = new ArrayList<>();
		functions = new ArrayList<>();
		_functionEnableConstraints = new HashMap<>();
		_functionDebugConstraints = new HashMap<>();
		_enabledConstraints = new ArrayList<>();
		_analogFunctions = new HashSet<>();
		_defaultValuesEnabled = true;
	}

	public void destroy() {
		function_names.clear();
		function_names = null;

		functions.clear();
		functions = null;

		_enabledConstraints.clear();
		_enabledConstraints = null;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDesc() {
		// With no description the module name is shown instead.
		if (_desc == null)
			return _name;
		
		//Convert new line to space to avoid breaking the table row height
		return _desc.replace("\n", " ");
	}
	
	public String getDescHTML(){
		
		if (_desc == null)
			return _name;	
		
		//Convert new line to HTML format to avoid breaking the table row height
		String html = "<html><center>"+_desc.replace("\n", "<BR>")+"</center></html>";
		return html;
	}

	/**
	 * desc must not be null. A literal backslash-n in the input, as in "A\nB", becomes a real line
	 * break.
	 */
	public void setDesc(String desc) {
		
		//Convert escaped "\n" sequences to real new lines
		_desc = desc.replace("\\n", "\n");		
	}

	public boolean getAnalog() {
		return _analog;
	}

	/**
	 * Indicates that all pin functions of this module may be mapped to analog
	 * pins.
	 * 
	 * @param b
	 *            Is analog?
	 */
	public void setAnalog(boolean b) {
		_analog = b;
	}

	/**
	 * Indicates that the given function may be mapped to an analog pin.
	 * 
	 * @param func
	 *            The name of the analog function
	 */
	public void addAnalogFunction(String func) {
		_analogFunctions.add(func);
	}

	/**
	 * Gets whether the given function may be mapped to an analog pin.
	 * 
	 * @param func
	 *            The name of the function in question
	 * @return Is analog?
	 */
	public boolean isFunctionAnalog(String func) {
		return _analogFunctions.contains(func);
	}

	public boolean hasFunction(String func) {
		// Consults function_names, which addFunction() does not update.
		return function_names.contains(func);
	}
	
	public PPSFunction getFunction(String func) {
		
		// Linear scan. Returns the first function with this name, or null.
		for (PPSFunction function : this.functions) {
			if (function.getName().equals(func))
				return function;		
		}
		return null;
	}

	/**
	 * Constraints and analog flags are looked up only here. A function added before its name has
	 * any registered gets none from this call.
	 */
	public void addFunction(PPSFunction func) {
		if (func == null) {
			return;
		}
		
		this.functions.add(func);
		func.setModule(this);

		if (_functionEnableConstraints.containsKey(func.getName())) {
			func.setEnableConstraints(_functionEnableConstraints.get(func.getName()));
		}

		if (_analogFunctions.contains(func.getName())) {
			func.setAnalog(true);
		}

		if (_functionDebugConstraints.containsKey(func.getName())) {
			Map<String, String> pair = _functionDebugConstraints.get(func.getName());
			// Each stored pair holds exactly one entry, built in addFunctionDebugConstraint().
			String key = pair.keySet().iterator().next();
			func.setDebugConstraint(key, pair.get(key));
		}
	}
	
	public void setHidden(boolean b) {
		_hidden = b;
	}

	public boolean getHidden() {
		return _hidden;
	}

	public boolean getDefaultValuesEnabled() {
		return _defaultValuesEnabled;
	}
	
	/**
	 * Enables/disables defaults-driven behavior.
	 * @param b True to enable, false to disable
	 */
	void setDefaultValuesEnabled(boolean b) {
		_defaultValuesEnabled = b;
	}
	
	/**
	 * Adds a constraint for functions of this module.  Pin functions in this
	 * module with the given name will only be enabled if the global constant
	 * is assigned one of the given values.
	 * @param functionName The name of the constrained function
	 * @param key The name of the global constant to test
	 * @param value The value of the global constant that will enable the function
	 */
	public void addFunctionEnableConstraint(String functionName, String key, String value) {

		// Null or empty key or value is ignored. An empty functionName is accepted.
		if (functionName == null || key == null || key.isEmpty() || 
			value == null || value.isEmpty()) {
			return;
		}

		Map<String, List<String>> function = _functionEnableConstraints.get(functionName);
		List<String> values = null;
		if (function != null) {
			values = function.get(key);
			if (values == null) {
				values = new ArrayList<>();
				function.put(key, values);
			}
		} else {
			function = new HashMap<>();
			values = new ArrayList<>();
			function.put(key, values);
			_functionEnableConstraints.put(functionName, function);
		}
		// Values accumulate per key. Duplicates are kept.
		values.add(value);
	}

	/**
	 * Adds a debug constraint that designates which function of this module can be 
	 * used for debug- and trace-related operations.
	 *
	 * @param function
	 * @param key 
	 * @param value 
	 */
	public void addFunctionDebugConstraint(String function, String key, String value) {
		
		if (function == null || function.isEmpty() ||
			key == null || key.isEmpty() ||
			value == null || value.isEmpty()) {
			return;
		}
		
		// One pair per function: a later call for the same function replaces the earlier key and
		// value.
		Map<String, String> pair = new HashMap<>();
		pair.put(key, value);
		_functionDebugConstraints.put(function, pair);
	}

	@Override
	public int compareTo(PPSModule p) {
		// Orders by name, case-sensitive. _name starts as "", so it is non-null unless
		// setName(null) is called.
		return _name.compareTo(p._name);
	}
	
	private boolean testConstraints(String val, List<String> constraints) {
		
		Iterator<String> itr = constraints.iterator();
		while (itr.hasNext()) {
			String constraintVal = itr.next();
			if (val.equals(constraintVal)) {
				return true;
			}
		}
		return false;
	}
}
