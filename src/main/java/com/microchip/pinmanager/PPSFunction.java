/*
 * Models one assignable pin function that listens to configuration symbols through SymbolListener.
 * lock and unlock bind it to a single pin. For functions in a PPSGroup, lock also claims a
 * numbered input or output slot and writes the USE_PPS and SYS_PORT_PPS symbols for it, and unlock
 * clears them again. Enable constraints map symbol names to accepted values; each symbol change
 * updates _enabledConstraints and calls PPSState.rebuild. Preferred defaults recorded by the
 * setDefault methods are pushed onto a pin when the function is locked to it.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.Symbol;
import com.microchip.mhc.hconfig.SymbolListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PPSFunction extends SymbolListener implements Comparable<PPSFunction> {
	enum Direction { IN, OUT };
	enum SpecialMode { NONE, DEBUG, CN };
	
	boolean _pps = false;
	
	String _name;
	String _programmaticName;
	String _desc;
	List<PPSPin> _pins;
	PPSModule _module;
	
	boolean _hidden;
	boolean _locked;
	PPSPin _lockPin = null;
	/**
	 * Maps a symbol name to its accepted values. It stays null until a constraint is set, and a
	 * match on any single key enables the function.
	 */
	Map<String,List<String>> _enableConstraints;
	/**
	 * Names of constraint symbols whose current value is accepted; symbolChanged keeps it free of
	 * duplicates.
	 */
	List<String> _enabledConstraints;
	
	/**
	 * Slot index in the PPS input or output symbol sets taken by addToTree; -1 means no slot is
	 * held.
	 */
	int _ppsTreeInstance = -1;
	PPSGroup _group;
	Direction _direction;
	
	/**
	 * Set by any setDefault method. Each preferred flag records which of the seven defaults was
	 * actually given, so unset ones are never pushed onto a pin.
	 */
	boolean _hasPreferredDefaults = false;
	boolean preferredDirection = false, preferredLatch = false, preferredDrain = false, preferredMode = false;
	boolean preferredCN = false, preferredPU = false, preferredPD = false;
	PPSPin.Direction _defaultDirection = PPSPin.Direction.In;
	PPSPin.Latch _defaultLatch = PPSPin.Latch.Low;
	boolean _defaultDrain = false;
	boolean _defaultMode = true;
	boolean _defaultCN = false;
	boolean _defaultPullUp = false;
	boolean _defaultPullDown = false;
	SpecialMode _mode;
	boolean _analog;
	
	/**
	 * Number of input or output slots scanned for a free one, numbered 0 to 59.
	 */
	public static int MaxInstances = 60;
	
	public static String UsePPSInput = "USE_PPS_INPUT_";
	public static String InputPin = "INPUT_PIN_";
	public static String InputFunc = "INPUT_FUNC_";
	public static String SysPortPPSInputFunction = "SYS_PORT_PPS_INPUT_FUNCTION_";
	public static String SysPortPPSInputPin = "SYS_PORT_PPS_INPUT_PIN_";
	
	public static String UsePPSOutput = "USE_PPS_OUTPUT_";
	public static String OutputPin = "OUTPUT_PIN_";
	public static String OutputFunc = "OUTPUT_FUNC_";
	public static String SysPortPPSOutputFunction = "SYS_PORT_PPS_OUTPUT_FUNCTION_";
	public static String SysPortPPSOutputPin = "SYS_PORT_PPS_OUTPUT_PIN_";
	
	public PPSFunction() {
		_locked = false;
		_hidden = false;
		
		_pins = new ArrayList<PPSPin>();
		_enabledConstraints = new ArrayList<String>();
	}
	
	public void destroy() {
		detachAllSymbols();
		_pins.clear();
		_pins = null;
		_module = null;
		_enabledConstraints.clear();
		_enabledConstraints = null;
	}
	
	public boolean isGPIO() { return false; }
	public boolean isPPS() { return _pps; }
	public void setPPS(boolean b) { _pps = b; }
	
	public boolean getAnalog() { 
		// A preferred mode set through setDefaultMode overrides the analog flag.
		if(preferredMode) return _defaultMode;
		return _analog; 
	}
	public void setAnalog(boolean b) { _analog = b; }
	
	public boolean getDebug() { return _mode == SpecialMode.DEBUG; }
	public boolean getCN() { return _mode == SpecialMode.CN; }
	
	/**
	 * Adds one accepted value for key and puts the function into debug mode. The map is created
	 * lazily, and the function starts listening to the key. If the symbol exists, its current
	 * value is evaluated at once, so _enabledConstraints is current without waiting for a change.
	 */
	public void setDebugConstraint(String key, String val) {
		_mode = SpecialMode.DEBUG;
		if(_enableConstraints == null) {
			_enableConstraints = new HashMap<String,List<String>>();
			List<String> vals = new ArrayList<String>();
			vals.add(val);
			_enableConstraints.put(key, vals);
			listenToSymbol(key);
			Symbol sym = HConfig.getSymbol(key);
			if(sym != null) symbolChanged(sym, HConfig.getMHCLoadingFlag());
		} else {
			List<String> values = _enableConstraints.get(key);
			if(values == null) {
				values = new ArrayList<String>();
				_enableConstraints.put(key,values);
			}
			values.add(val);
			listenToSymbol(key);
			Symbol sym = HConfig.getSymbol(key);
			if(sym != null) symbolChanged(sym,HConfig.getMHCLoadingFlag());
		}
	}
	
	public String getDisplayName() {
		if(_programmaticName == null || _programmaticName.isEmpty()) {
			return _name;
		} else {
			return _programmaticName;
		}
	}
	public String getName() { return _name; }
	public void setName(String name) { 
		// On non-PPS devices, a name made of CN followed only by digits, such as CN12, sets
		// change-notification mode; "CN" alone or "CN12A" does not match.
		if(!PPSState.isPPSDevice() && name.matches("^CN[0-9]+")) {
			_mode = SpecialMode.CN;
		}
		_name = name; 
	}
	public String getProgrammaticName(){return _programmaticName;}
	public void setProgrammaticName(String name){_programmaticName = name;}
	public String getDesc() { return _desc; }
	public void setDesc(String desc) { _desc = desc; }	

	public void addPin(PPSPin pin) { _pins.add(pin); }
	public List<PPSPin> getPins() { return _pins; }
	
	public PPSModule getModule() { return _module; }
	public void setModule(PPSModule mod) { _module = mod; }
	
	public boolean getHidden() { 
		// A hidden module hides all its functions regardless of _hidden.
		if(_module != null && _module.getHidden()) return true;
		return _hidden; 
	}
	public void setHidden(boolean b) { _hidden = b; }
	
	public boolean getLocked() { return _locked; }
	/**
	 * Skips the mask pin and pins with no potential functions. When ignoreLocked is set, it also
	 * skips pins already locked to some function.
	 */
	public List<PPSPin> getPotentialPins(PPSPin mask, boolean ignoreLocked) {
		List<PPSPin> pins = new ArrayList<PPSPin>();
		for(PPSPin pin : getPins()) {
			if(pin == mask) continue;
			if(pin.getPotentialFunctions(null,true).size() <= 0) continue;
			if(ignoreLocked && pin.getLockFunction() != null) continue;
			pins.add(pin);
		}
		
		return pins;
	}
	
	public PPSPin getLockPin() { 
		if(_locked && _lockPin != null) return _lockPin;
		return null; 
	}
	
	/**
	 * Each preferred value is written only while the pin still holds its base state (input, low
	 * latch, analog on, drain, change notification and pulls off), so settings already changed on
	 * the pin are kept. Without preferred defaults, or with them disabled on the module, only the
	 * analog flag is copied. _module must be set whenever preferred defaults exist.
	 */
	protected void applyDefaults(PPSPin pin) {
		if(_hasPreferredDefaults && _module.getDefaultValuesEnabled()) {
			//function has preferred defaults
			//and default values are enabled
			if(preferredDirection && pin.getDirection() == PPSPin.Direction.In) 
				pin.setDirection(_defaultDirection);
			
			if(preferredLatch && pin.getLatch() == PPSPin.Latch.Low)
				pin.setLatch(_defaultLatch);
			
			if(preferredDrain && !pin.getDrain()) 
				pin.setDrain(_defaultDrain);
			
			if(preferredMode && pin.getAnalog()) 
				pin.setAnalog(_defaultMode);
			
			if(preferredCN && !pin.getChangeNotification()) 
				pin.setChangeNotification(_defaultCN);
			
			if(preferredPU && !pin.getPullUp()) 
				pin.setPullUp(_defaultPullUp);
			
			if(preferredPD && !pin.getPullDown()) 
				pin.setPullDown(_defaultPullDown);
		} else {
			//function does not have preferred defaults
			//or default values are not enabled
			pin.setAnalog(getAnalog());
		}
	}
	
	/**
	 * A second lock is ignored until unlock. PPSPin.UNUSED_INSTANCE means take the first free slot.
	 * _lockPin must be set before addToTree, which reads its shared name.
	 */
	public void lock(PPSPin pin, int instance) {
		if(_locked) return;
		
		_lockPin = pin;
		_locked = true;

		// Only grouped functions claim a tree slot; defaults are applied either way.
		if(_group != null) {
			addToTree(instance);
		}
		
		applyDefaults(pin);
	}
	public void unlock() {
		if(!_locked) return;
		
		_lockPin = null;
		_locked = false;
		
		// Clears the slot recorded by addToTree in _ppsTreeInstance, if it took one.
		if(_group != null && _ppsTreeInstance != -1) removeFromTree();
		// Reset even when no slot was held, so the next lock starts from a clean state.
		_ppsTreeInstance = -1;
	}
	
	public void setGroup(PPSGroup grp) { _group = grp; }
	public void setDirection(String direction) {
		// Any string other than "out", including "in" and the "fake" placeholder, gives IN.
		if(direction.equals("out")) _direction = Direction.OUT;
		else _direction = Direction.IN;
	}
	
	public boolean getPreferredDefaults() { return _hasPreferredDefaults; }
	public void setDefaultDirection(PPSPin.Direction dir) { 
		_hasPreferredDefaults = true;
		preferredDirection = true;
		_defaultDirection = dir; 
		// This also sets _direction, so any slot later written by addToTree uses the input or
		// output symbol set that matches the preferred pin direction.
		if(dir == PPSPin.Direction.In) setDirection("in");
		else setDirection("out");
	}
	public void setDefaultLatch(PPSPin.Latch lat) {
		_hasPreferredDefaults = true;
		preferredLatch = true;
		_defaultLatch = lat;
	}
	public void setDefaultDrain(boolean drain) { 
		_hasPreferredDefaults = true;
		preferredDrain = true;
		_defaultDrain = drain; 
	}
	public void setDefaultMode(boolean mode) {
		_hasPreferredDefaults = true;
		preferredMode = true;
		_defaultMode = mode;
	}
	public void setDefaultCN(boolean cn) {
		_hasPreferredDefaults = true;
		preferredCN = true;
		_defaultCN = cn;
	}
	public void setDefaultPullUp(boolean pu) {
		_hasPreferredDefaults = true;
		preferredPU = true;
		_defaultPullUp = pu;
	}
	public void setDefaultPullDown(boolean pd) {
		_hasPreferredDefaults = true;
		preferredPD = true;
		_defaultPullDown = pd;
	}
	
	/**
	 * Returns the lowest index whose USE_PPS_INPUT_ or USE_PPS_OUTPUT_ flag is false, for example
	 * 2 when slots 0 and 1 are in use. It returns -1 when all 60 are taken or _direction was never
	 * set.
	 */
	private int getNextUnusedInstance() {		
		if(_direction == Direction.IN) {
			for(int i = 0; i < MaxInstances; i++) {
				if(!HConfig.getBooleanSymbolValue("USE_PPS_INPUT_"+String.valueOf(i))) return i;
			}
		} else if(_direction == Direction.OUT) {
			for(int i = 0; i < MaxInstances; i++) {
				if(!HConfig.getBooleanSymbolValue("USE_PPS_OUTPUT_"+String.valueOf(i))) return i;
			}
		}
		
		return -1;
	}
	
	private void addToTree(int instance) {
		if(instance == PPSPin.UNUSED_INSTANCE) {
			instance = getNextUnusedInstance();
			// With no free slot nothing is written and _ppsTreeInstance stays -1.
			if(instance == -1) return;
		}
		
		_ppsTreeInstance = instance;
		
		// The suffix "(in)" is stripped from the function symbol value, so a function named
		// "X(in)" writes INPUT_FUNC_X. The pin symbol is written last and is the only write that
		// passes true as the final argument. If _direction is null, the slot index is still
		// recorded but no symbol is written.
		if(_direction == Direction.IN) {
			String func = "INPUT_FUNC_"+_name;
			if(func.contains("(in)")) func = func.replace("(in)","").trim();
			HConfig.setBooleanSymbolValue("USE_PPS_INPUT_"+instance, true,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_INPUT_FUNCTION_"+instance, func,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_INPUT_PIN_"+instance, "INPUT_PIN_" + _lockPin.getSharedName(),true);
		} else if(_direction == Direction.OUT) {
			String func = "OUTPUT_FUNC_"+_name;
			if(func.contains("(out)")) func = func.replace("(out)","").trim();
			HConfig.setBooleanSymbolValue("USE_PPS_OUTPUT_"+instance, true,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_OUTPUT_FUNCTION_"+instance, func,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_OUTPUT_PIN_"+instance, "OUTPUT_PIN_" + _lockPin.getSharedName(),true);
		}
	}
	private void removeFromTree() {
		// Force flags are cleared first, then the values are reset to false and empty strings. As
		// in addToTree, only the pin symbol write passes true as the last argument.
		if(_direction == Direction.IN) {
			HConfig.setSymbolForce("USE_PPS_INPUT_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setSymbolForce("SYS_PORT_PPS_INPUT_FUNCTION_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setSymbolForce("SYS_PORT_PPS_INPUT_PIN_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setBooleanSymbolValue("USE_PPS_INPUT_"+_ppsTreeInstance, false,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_INPUT_FUNCTION_"+_ppsTreeInstance, "",false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_INPUT_PIN_"+_ppsTreeInstance, "",true);
		} else if(_direction == Direction.OUT) {
			HConfig.setSymbolForce("USE_PPS_OUTPUT_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setSymbolForce("SYS_PORT_PPS_OUTPUT_FUNCTION_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setSymbolForce("SYS_PORT_PPS_OUTPUT_PIN_" + String.valueOf(_ppsTreeInstance), false);
			HConfig.setBooleanSymbolValue("USE_PPS_OUTPUT_"+_ppsTreeInstance, false,false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_OUTPUT_FUNCTION_"+_ppsTreeInstance, "",false);
			HConfig.setEnumSymbolValue("SYS_PORT_PPS_OUTPUT_PIN_"+_ppsTreeInstance, "",true);
		}
	}

	@Override
	public int compareTo(PPSFunction f) {
		// Orders functions by name alone, so sorting is alphabetical and equal names compare as 0.
		return _name.compareTo(f._name);
	}

	private boolean testConstraints(String val, List<String> constraints) {
		String constraintVal;
		
		for(Iterator<String> itr = constraints.iterator(); itr.hasNext(); ) {
			constraintVal = itr.next();
			if(val.equals(constraintVal)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Constraints combine with OR: with {A:[x,y], B:[z]}, A holding y enables the function even if
	 * B holds another value. Symbols that do not exist are skipped, so if none exists the result
	 * is false.
	 */
	public boolean testAllConstraints() {
		if(_enableConstraints == null || _enableConstraints.isEmpty()) {
			//no enable constraints to test, so enable function
			return true;
		}

		String key, val;
		Symbol mySym;

		for(Iterator<String> keyItr = _enableConstraints.keySet().iterator(); keyItr.hasNext(); ) {
			key = keyItr.next();
			
			if((mySym = HConfig.getSymbol(key)) != null) {
				if((val = mySym.getStringValue()) != null && testConstraints(val, _enableConstraints.get(key))) return true;
			}
		}

		return false;
	}

	/**
	 * Records whether this symbol's value is now accepted, then always asks PPSState to rebuild,
	 * so every watched change recomputes pin state.
	 */
	public void symbolChanged(Symbol sym, boolean loading) {
		if(sym == null) return;
		String val = sym.getStringValue();
		
		if(val != null && testConstraints(val, _enableConstraints.get(sym.getName()))) {
			if(!_enabledConstraints.contains(sym.getName())) _enabledConstraints.add(sym.getName());
		} else {
			_enabledConstraints.remove(sym.getName());
		}
		
		PPSState.rebuild();
	}

	/**
	 * Replaces the whole map with the caller's object and listens to every key. Each existing
	 * symbol is evaluated immediately, which triggers one rebuild per key.
	 */
	public void setEnableConstraints(Map<String,List<String>> constraints) {
		_enableConstraints = constraints;
		Symbol sym;
		String id;
		
		for(Iterator<String> itr = _enableConstraints.keySet().iterator(); itr.hasNext(); ) {
			id = itr.next();
			listenToSymbol(id);
			sym = HConfig.getSymbol(id);
			if(sym != null) {
				symbolChanged(sym,HConfig.getMHCLoadingFlag());
			}
		}
	}
}
