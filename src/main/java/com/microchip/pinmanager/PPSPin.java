package com.microchip.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * One package pin: its pin number per package, its candidate functions, and at most one locked
 * function in _lock. Most settings live in tree symbols named BSP_PIN_<n>_..., where n is the pin
 * index plus one. Index 0 gives BSP_PIN_1_..., and a missing pin gives n of 0, which the setters
 * check.
 */
public final class PPSPin {
	
    private String name;
    public Map<String,String> pin_map; // full package name to pin - A5, etc.
    public List<String> function_names; // includes pps functions
    public List<PPSFunction> functions;	// includes pps functions
    
	/**
	 * Passed as the instance when a lock is applied from the tree rather than from a peripheral
	 * instance.
	 */
	public static int UNUSED_INSTANCE = -1;
    
    // port related attributes
    public PPSPort port;
    public int port_pin;

    public enum State { 
    	UNAVAILABLE, 	// no function can be selected
    	AVAILABLE, 		// one function may be locked
    	LOCKED, 		// one function is locked
    	LOCKED_DEBUG 	// debug function
    };
    public enum Direction { Out, In };
    /**
     * Defaults are input, analog, and every other flag off.
     */
    private class PinFlagState {
    	public Direction direction;
    	public boolean latch;
    	public boolean openDrain;
    	public boolean analog;
    	public boolean change_not;
    	public boolean pullUp;
    	public boolean pullDown;
    	
    	public PinFlagState() {
    		direction = Direction.In;
	    	latch = false;
	    	openDrain = false;
	    	analog = true;
	    	change_not = false;
	    	pullUp = false;
	    	pullDown = false;
    	}
    	
    	public PinFlagState clone() {
    		PinFlagState copy = new PinFlagState();
    		copy.direction = direction;
    		copy.latch = latch;
    		copy.openDrain = openDrain;
    		copy.analog = analog;
    		copy.change_not = change_not;
    		copy.pullUp = pullUp;
    		copy.pullDown = pullDown;
    		return copy;
    	}
    }
    public enum Latch { High, Low };
    
    private boolean _attributesLocked = false;

    private boolean _tol5v;
    private State _state;

    public boolean _hidden;
    private boolean _hover;
    
    private boolean _debug = false; // true if the pin has a debug function

    public PPSPin() {
		this.name = "";
		this.pin_map = new HashMap<String,String>();
		this.function_names = new ArrayList<String>();
		this.functions = new ArrayList<PPSFunction>();
		this._hover = false;
		this._hidden = false;
		this._tol5v = false;
		this._state = State.AVAILABLE;
    }
    
    /**
     * After this the lists are null, so no other method may be called on the pin.
     */
    public void destroy() {
    	this.pin_map.clear();
    	this.pin_map = null;
    	this.function_names.clear();
    	this.function_names = null;
    	this.functions.clear();
    	this.functions = null;
    	this.port = null;
    }

    public void reset() {
    	this.unlock(true);
    }
    
    public String getName() {
    	return this.name;
    }

    void setName(String name) {
    	this.name = name;
    }
 
    public boolean get5V() {
    	return this._tol5v;
    }

    void set5V(boolean b) {
    	this._tol5v = b;
    }

    public String getUserName() {
        int idx = PPSState.getPinIndex(this) + 1;
    	return HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_NAME");
    }

    public void setUserName(String name) {
		int idx = PPSState.getPinIndex(this) + 1;
		if (idx == 0) return; // pin not found

		HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_NAME", name);
   }

    public String getDisplayName(boolean pinNameOk) {
    	String userName = this.getUserName();
		// A user-given name wins, then the locked function's name, then the pin name only if
		// pinNameOk; otherwise "".
		if (userName != null && !userName.isEmpty() ) return userName;

    	if (this.getState() == State.LOCKED && this.getLockFunction() != null) {
    		return this.getLockFunction().getName();
    	}
    	return (pinNameOk ? this.name : "");
    }
    
    public boolean getDebug() {
    	return _debug;
    }

    // does the pin include a function that is selectable, 
    // and if so set this pin state to "AVAILABLE"
    public void rebuild() {
    	List<PPSFunction> funcs = new ArrayList<PPSFunction>();
    	Iterator<PPSFunction> itr = this.functions.iterator();
    	// Reset before the scan so the flag reflects only the current function list.
    	this._debug = false;
    	while (itr.hasNext()) {
    		PPSFunction func = itr.next();
    		if (!func.getDebug()) funcs.add(func);
    		else this._debug = true;
    	}

    	// A pin with only debug functions is UNAVAILABLE, and any lock is dropped first.
    	if (funcs.isEmpty()) {
    		if (this._lock != null) this.unlock(true);
    		this._state = State.UNAVAILABLE;
    	} else if (this._lock != null) {
    		this._state = State.LOCKED;
    	} else {
    		this._state = State.AVAILABLE;
    	}
    }
	
	private class UpdateRunnable implements Runnable {
		@Override
		public void run() { 
			// lock and unlock null this field to cancel a queued update, which turns this run into
			// a no-op.
			if (PPSPin.this._updateRunnable == null) return;
			PPSPin.this._updateFromTree();
			// Cleared only after the update, so updateFromTree calls made during it are dropped,
			// not queued.
			PPSPin.this._updateRunnable = null;
		}
	}
	private UpdateRunnable _updateRunnable = null;

    // the pin has changed in the tree somewhere else 
    // so update the pin to match, and update the wizard to match
    public void updateFromTree() {
    	if (Core.getInstance().getType() == Core.Type.Headless) return;
		// avoid a silly amount of post-repaint runnables stacking up
		if (this._updateRunnable != null) return;

		this._updateRunnable = new UpdateRunnable();
		// At most one pending update per pin is on the Swing event queue.
		SwingUtilities.invokeLater(this._updateRunnable);
	}

	void _updateFromTree() {
    	int idx = PPSState.getPinIndex(this) + 1;
		if (idx == 0) return; // pin not found

		if (this.functions == null || this.functions.isEmpty()) return;

		String lockFunction = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE");

		// A missing symbol leaves the pin alone, while a blank one clears the lock.
		if (lockFunction == null) return;
		
		if (lockFunction.trim().isEmpty()) {
			if (this._lock != null) this.unlock(true);
			return;
		}
		if (this._lock == null || (this._lock != null && !this._lock.getName().equals(lockFunction))) {
			// this lock is different from the pin, apply the pin to this one
			PPSFunction func = PPSState.getFunction(lockFunction);
			// A function not on this pin is rejected: the lock is dropped and the tree is
			// rewritten, which clears FUNCTION_TYPE.
			if (func != null && this.functions.contains(func)) {
				this.unlock(true);
				// Not permanent, so a function already locked to another pin leaves this pin
				// unlocked.
				this.lock(func, false, PPSPin.UNUSED_INSTANCE);
			} else {
				this.unlock(true);
				this.updateTree();
			}
		}
	}
	
	private class UpdateTreeRunnable implements Runnable {
		@Override
		public void run() { 
			if (PPSPin.this._updateTreeRunnable == null) return;
			// Cleared before the write, unlike UpdateRunnable, so an updateTree call made during
			// the write queues a new one.
			PPSPin.this._updateTreeRunnable = null;
			PPSPin.this.updateTreeNow();
		}
	}
	private UpdateTreeRunnable _updateTreeRunnable = null;

	// update the tree to match the wizard
	public void updateTree() {
    	if (Core.getInstance().getType() == Core.Type.Headless) return;
		// avoid a silly amount of post-repaint runnables stacking up
		if (this._updateTreeRunnable != null) return;
		this._updateTreeRunnable = new UpdateTreeRunnable();
		SwingUtilities.invokeLater(this._updateTreeRunnable);
	}
	
	public void updateTreePortInfo() {
        int idx = PPSState.getPinIndex(this) + 1;
		if (idx == 0) return; // pin not found

		boolean enabled = HConfig.getTreeRefreshEnabled();
		// Refresh is restored to its earlier value, not forced on, so a call from inside
		// updateTreeNow keeps it off.
		HConfig.setTreeRefreshEnabled(false);
		
		if (this.port != null) {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PORT_PIN", String.valueOf(this.port_pin));		
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PORT_CHANNEL", this.port.name);
		}
		// Rewritten on every call, so a 5V pin cannot stay in analog mode.
		if (this.get5V()) // tree is digital-only on 5V pins, so this pin's state must be digital (analog mode is ignored)
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "DIGITAL"); 
		
		HConfig.setTreeRefreshEnabled(enabled);
	}
	
    public void updateTreeNow() {
		boolean enabled = HConfig.getTreeRefreshEnabled();
		// Refresh is off before the index check, so the not-found path must restore it too.
		HConfig.setTreeRefreshEnabled(false);

    	int idx = PPSState.getPinIndex(this) + 1;
    	
		if (idx == 0) { // pin not found
			HConfig.setTreeRefreshEnabled(enabled);
			return;
		}

		if (this._lock != null) {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE", this._lock.getName());
		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE", "");
		}
		
    	this.updateTreePortInfo();
				
		HConfig.setTreeRefreshEnabled(enabled);
		// One refresh after all symbols are written.
		HConfig.refreshTree();
	}

   	public String number(String pkg) {
   		return this.pin_map.get(pkg);
   	}

   	public String number() {
   		return this.pin_map.get(PPSState.getPackage());
   	}

   	public PPSFunction getAnalogFunction() {
       	Iterator<PPSFunction> itr = this.functions.iterator();
       	while (itr.hasNext()) {
       		PPSFunction func = itr.next();
       		// The whole name must match: "AN12" qualifies, "AN12A" does not.
       		if (func.getName().matches("^AN[0-9]+")) {
       			return func;
       		}
       	}
       	return null;
   	}

   	public String getAnalogChannel() {
       	PPSFunction func = this.getAnalogFunction();
       	if (func != null) {
       		// Drops the "AN" prefix: "AN5" gives "5".
       		return func.getName().substring(2);
       	}
       	return null;
   	}

   	public PPSFunction getCNFunction() {
       	Iterator<PPSFunction> itr = this.functions.iterator();
       	while (itr.hasNext()) {
       		PPSFunction func = itr.next();
       		if (func.getName().matches("^CN[0-9]+")) {
       			return func;
       		}
       	}
       	return null;
   	}

   	public String getCNChannel() {
   	   	PPSFunction func = this.getCNFunction();
       	if (func != null) {
       		return func.getName().substring(2);
       	}
       	return null;
   	}

   	public boolean getAnalogCapable() {
       	Iterator<PPSFunction> itr = this.functions.iterator();
       	if (this.get5V()) return false; // 5V tolerant pins are not analog
		while (itr.hasNext()) {
       		PPSFunction func = itr.next();
       		if (func.getAnalog()) {
       			return true;
       		}
       	}
       	return false;
   	}
   	
   	public boolean getAnalog() {
       	if (this.get5V()) return false; // 5V tolerant pins are not analog
   		if (this.getAnalogCapable()) {
	        int idx = PPSState.getPinIndex(this) + 1;
	        if (idx == 0) return false; // pin not found
	        
	        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE");
	        // Any mode but "DIGITAL", including "", counts as analog.
	        return (!val.equals("DIGITAL"));
   		}
   		return false;
   	}
  
	public void setAnalog(boolean b) {
        int idx = PPSState.getPinIndex(this) + 1;
        if (idx == 0) return; // pin not found

		// A 5V pin is set to DIGITAL even when analog is requested; "" stands for the analog mode.
		if (!b || this.get5V()) {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "DIGITAL");
        } else {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "");
		}
		
    	this.updateTreePortInfo();
    	// On non-PPS devices analog, CN and pull-up settings change what can be selected, so the
    	// whole state is rebuilt.
    	if (!PPSState.isPPSDevice()) PPSState.rebuild();
		return;
	}

    public Direction getDirection() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_DIR");
	    // Only "Out" reads as output, so "" (what setDirection writes for In) or any other value
	    // reads as In.
	    if (val.equals("Out")) return Direction.Out;
	    return Direction.In;
    }

	public void setDirection(Direction d) {
	    int idx = PPSState.getPinIndex(this) + 1;
	    if (idx == 0) return; // pin not found

	    if (d == Direction.In) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_DIR", "");
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_DIR", Direction.Out.toString());
		}
        
        this.updateTreePortInfo();
	}

    public Latch getLatch() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_LAT");
	    // Only "High" reads as high; setLatch writes "" for Low.
	    if (val.equals("High")) return Latch.High;
	    return Latch.Low;
    }

	public void setLatch(Latch l) {
	    int idx = PPSState.getPinIndex(this) + 1;
	    if (idx == 0) return; // pin not found

	    if (l == Latch.High) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_LAT", Latch.High.toString());
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_LAT", "");
	    }

	    this.updateTreePortInfo();
	}

    public boolean getDrain() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_OD");
        // Only the exact string "True" counts; the setters write "" for false.
        return val.equals("True");
    }

	public void setDrain(boolean b) {
	    int idx = PPSState.getPinIndex(this) + 1;
	    if (idx == 0) return; // pin not found

	    if (b) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_OD", "True");
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_OD", "");
	    }

	    this.updateTreePortInfo();
	}

    public boolean getChangeNotification() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_CN");
        return val.equals("True");
    }

	public void setChangeNotification(boolean b) {
	    int idx = PPSState.getPinIndex(this) + 1;

	    if (b) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_CN", "True");
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_CN", "");
	    }

	    this.updateTreePortInfo();
    	if (!PPSState.isPPSDevice()) PPSState.rebuild();
	}

    public boolean getPullUp() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PU");
        return val.equals("True");
    }

	public void setPullUp(boolean b) {
	    int idx = PPSState.getPinIndex(this) + 1;
	    if (b) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PU", "True");
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PU", "");
	    }

	    this.updateTreePortInfo();
    	if (!PPSState.isPPSDevice()) PPSState.rebuild();
	}

    public boolean getPullDown() {
   		int idx = PPSState.getPinIndex(this) + 1;
        String val = HConfig.getStringSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PD");
        return val.equals("True");
    }

	public void setPullDown(boolean b) {
	    int idx = PPSState.getPinIndex(this) + 1;
	    if (idx == 0) return; // pin not found

	    if (b) {
	    	HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PD", "True");
   		} else {
			HConfig.setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PD", "");
	    }

	    this.updateTreePortInfo();
	}

	public boolean getHidden() {
		if (this.port != null && this.port.getHidden()) {
			return true;
		}
		return this._hidden;
	}
	
	public State getState() {
		return this._state;
	}

    public String getSharedName() {
    	Iterator<String> itr = this.function_names.iterator();
    	if (PPSState.isPPSDevice()) {
    		while (itr.hasNext()) {
    			String func = itr.next();
    			// The first name in list order with RP, one capital letter and digits, such as
    			// "RPB5".
    			if (func.matches("^RP[A-Z][0-9]+")) {
    				return func;
    			}
    		}
    	} else {
    		while (itr.hasNext()) {
    			String func = itr.next();
    			if (func.matches("^CN[0-9]+")) {
    				return func;
    			}   			
    		}
    	}
    	return null;
    }
    
    public void lock(String name, boolean permanent, int instance) {
    	Iterator<PPSFunction> itr = this.functions.iterator();
    	while (itr.hasNext()) {
    		PPSFunction func = itr.next();
    		// The first function with this name is used; no match does nothing.
    		if (func.getName().equals(name)) {
    			this.lock(func, permanent, instance);
    			return;
    		}
    	}
    }
    
    public void lock(PPSFunction func, boolean permanent, int instance) {
		if (func == null) return;
		if (func.getDebug()) return; // no debug functions can be locked
		// Only one lock per pin, and only a function this pin carries.
		if (this._lock != null || !this.functions.contains(func)) {
			return;
		}
		// A function already locked elsewhere can be taken over only by a permanent lock.
		if (func.getLocked() && !permanent) {
			return;
		}

		this._state = State.LOCKED; // do this first before refreshing the tree

		// suspend automatic tree-refresh
		boolean enabled = HConfig.getTreeRefreshEnabled();
		HConfig.setTreeRefreshEnabled(false); 
		
		this._lock = func;

		func.lock(this, instance);

		// restore automatic tree-refresh
		HConfig.setTreeRefreshEnabled(enabled); 

		// Cancels a queued read from the tree, which would otherwise replace the new lock with the
		// old symbol value.
		this._updateRunnable = null; // cancel any previous updates
		// Written at once, unlike unlock, which queues the write through updateTree.
		this.updateTreeNow();
		
        PPSState.rebuild();
    }
   
    public void unlock(boolean force) {
		// Nothing happens when no function is locked.
		if (this._lock == null) return;
		this._lock.unlock();
		this._lock = null;
    	
		this._updateRunnable = null; // cancel any previous updates

		this.updateTree();
        PPSState.rebuild();
    }

    private PPSFunction _lock;
    
    public PPSFunction getLockFunction() {
    	return this._lock;
    }
    
    public boolean hovering() {
    	return this._hover;
    }

    public void hover(boolean b) {
        this._hover = b;
		PPSState.repaint();
	}
	
	// gets a list of functions that could be applied to this pin (besides the mask)
	public List<PPSFunction> getPotentialFunctions(PPSFunction mask, boolean ignoreDebug) {
    	List<PPSFunction> funcs = new ArrayList<PPSFunction>();
    	Iterator<PPSFunction> itr = this.functions.iterator();
    	while (itr.hasNext()) {
    		PPSFunction func = itr.next();
    		// The mask is matched by identity; a null mask excludes nothing.
    		if (func == mask) continue;
    		if (ignoreDebug && func.getDebug()) continue;
			funcs.add(func);
    	}
    	return funcs;
    }

	// gets a list of non-debug functions, optionally excluding locked ones
	public List<PPSFunction> getAvailableFunctions(boolean includeLocked) {
    	List<PPSFunction> funcs = new ArrayList<PPSFunction>();
    	Iterator<PPSFunction> itr = this.functions.iterator();
    	while (itr.hasNext()) {
    		PPSFunction func = itr.next();
    		if (!includeLocked && func.getLocked()) continue;
    		if (func.getDebug()) continue;
			funcs.add(func);
    	}
    	return funcs;
    }
	
	/**
	 * PINS mode orders by package pin number. PORTS mode orders by port, then port_pin, with pins
	 * of the PPSPort.None port ordered by pin number. Any other mode treats the pins as equal.
	 */
	public int compareTo(PPSPin p, PPSState.PinOrderMode mode) {
		if (mode == PPSState.PinOrderMode.PINS) {
			return comparePinNumbers(this, p);
		} else if (mode == PPSState.PinOrderMode.PORTS) {
			int res = this.port.compareTo(p.port);
			if (res != 0) return res;

			// check for ungrouped
			if (this.port.name.equals(PPSPort.None)) return comparePinNumbers(this, p);
			if (this.port_pin < p.port_pin) return -1;
			if (p.port_pin < this.port_pin) return 1;
		   	return 0;
		}
		return 0;
	}

	private static int comparePinNumbers(PPSPin p1, PPSPin p2) {
		String pkg = PPSState.getPackage();
		// A null on either side returns 1.
		if (p1 == null || p2 == null) return 1; // return p1 no matter what
		// A pin without a number in the current package sorts after one that has a number; when
		// neither has one, the two are equal.
		if (!p1.pin_map.containsKey(pkg) && p2.pin_map.containsKey(pkg)) return 1;
		if (p1.pin_map.containsKey(pkg) && !p2.pin_map.containsKey(pkg)) return -1;
		if (!p1.pin_map.containsKey(pkg) && !p2.pin_map.containsKey(pkg)) return 0;
		String s1 = p1.pin_map.get(pkg);
		String s2 = p2.pin_map.get(pkg);
		// compare the pins numbers 
		// The kind of comparison is chosen from s1 alone. For all-digit numbers, "3" sorts before
		// "12". If a parse fails, that side counts as 0.
		if (s1.replaceAll("[0-9]"," ").trim().isEmpty()) {
			// pure numbers
			int i1 = 0;
			int i2 = 0;
			try {
				i1 = Integer.parseInt(s1);
				i2 = Integer.parseInt(s2);
			} catch (Exception ex) { }
			if (i1 < i2) return -1;
			if (i1 > i2) return 1;
		} else {
			// compare the characters first
			String v1 = s1.replaceAll("[0-9]"," ").trim();
			String v2 = s2.replaceAll("[0-9]"," ").trim();
			int res = v1.compareTo(v2);
			if (res < 0) return -1;
			if (res > 0) return 1;
			// compare the numbers
			v1 = s1.replaceAll("[a-zA-Z]"," ").trim();
			v2 = s2.replaceAll("[a-zA-Z]"," ").trim();
			int i1 = 0;
			int i2 = 0;
			try {
				i1 = Integer.parseInt(v1);
				i2 = Integer.parseInt(v2);
			} catch (Exception ex) { }
			if (i1 < i2) return -1;
			if (i1 > i2) return 1;
		}
		return 0;
	}
	
    public static class PinComparator implements Comparator<PPSPin>
    {
        // Compare pin strings
        public int compare(PPSPin p1, PPSPin p2) {
             // Follows the view's current order mode.
             return p1.compareTo(p2, PPSState.getPinOrderMode());
        }    
    }

    public static class PackageComparator implements Comparator<PPSPin>
    {
        // Compare pin strings
        public int compare(PPSPin p1, PPSPin p2) {
             return p1.compareTo(p2, PPSState.PinOrderMode.PINS);
        }    
    }

    public static class PortComparator implements Comparator<PPSPin>
    {
        // Compare pin strings
        public int compare(PPSPin p1, PPSPin p2) {
             return p1.compareTo(p2, PPSState.PinOrderMode.PORTS);
        }    
    }

    // returns true if the pin can be selected
	public boolean canSelect() {
		if (this._state == State.UNAVAILABLE) return false;
		return true;
	}
	
	public boolean canSelect(PPSFunction func) {
		if (!this.functions.contains(func)) return false;
		if (func.getDebug()) return false;
		
		// In AVAILABLE a function locked to another pin is refused; LOCKED allows only the locked
		// function; any other state returns true.
		if (this._state == State.AVAILABLE) {
			if (func.getLocked() && this._lock != func) return false;
			return true;
		} else if (this._state == State.UNAVAILABLE) {
			return false;
		} else if (this._state == State.LOCKED) {
			return (this._lock == func);
		}
		return true;
	}
	
	public State getFunctionState(PPSFunction func) {
		if (func == null || !this.functions.contains(func)) return State.UNAVAILABLE;
		if (func.getDebug()) return State.LOCKED_DEBUG;
		switch (this._state) {
			case UNAVAILABLE:
				return State.UNAVAILABLE;
			case AVAILABLE:
				// A PPS function locked to another pin shows as UNAVAILABLE here.
				if (func.isPPS()) {
					return (func.getLocked() && func.getLockPin() != this ? State.UNAVAILABLE : State.AVAILABLE);
				}
				// we must allow multiple non-pps functions to be selected, without any depedency checking
				// because the act of selecting one changes the selectability of the others
				return State.AVAILABLE;
			case LOCKED:
				if (func == this._lock) return State.LOCKED;
				// On a locked pin every function other than the lock shows as UNAVAILABLE.
				if (func.isPPS()) return State.UNAVAILABLE; 
				return State.UNAVAILABLE;
		}
		return State.UNAVAILABLE;		
	}

	// this method checks to see if a higher-priority peripheral would "auto-remap" to this
	// pin in-software. If this is the case, the higher priority peripheral is returned.
	PPSFunction checkForHigherPriorityPeripheral() {
		// check to see if there is a higher-priority function that is available for this pin
		if (this._lock == null) return null;
		// List order is priority: earlier functions rank higher.
		List<PPSFunction> funcs = this.getPotentialFunctions(null /*no mask*/, true /*ignoreDebug*/);
		int currentIdx = funcs.indexOf(this._lock);
		int enabledIdx = -1;
		// A lock at the start has nothing above it; a lock missing from the list gives -1, so the
		// loop is skipped.
		if (currentIdx == 0) return null; // this is the highest-priority function
		for (int i = 0; i < currentIdx; ++i) {
			PPSFunction func = funcs.get(i);
			// The first higher-ranked function whose constraints pass is returned.
			if (func.testAllConstraints()) {
				// this function has priority over the locked one
				enabledIdx = i;
				break;
			}
		}
		if (enabledIdx == -1) return null;
		return funcs.get(enabledIdx);
	}
	
}
