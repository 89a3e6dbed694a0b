/*
 * Acts as the GPIO choice a pin can take. It belongs to the BSP module, is never PPS or locked,
 * and treats every pin with at least one function as a candidate, rebuilt on each getPins call.
 * Locking only pushes defaults onto the pin.
 */
package com.microchip.pinmanager;

import java.util.ArrayList;
import java.util.List;

public class PPSGPIOFunction extends PPSFunction {
	public PPSGPIOFunction() {
		// The module is looked up once here, and setModule does nothing, so it never changes
		// afterward.
		_module = PPSState.getModule("BSP");
	}
	
	@Override
	public boolean isPPS() { return false; }
	@Override
	public boolean isGPIO() { return true; }
	@Override
	public void setPPS(boolean b) {
		//do nothing
	}
	@Override
	public List<PPSPin> getPins() {
		//return a list of any pin that has at least one function
		List<PPSPin> list = new ArrayList<PPSPin>();
		for(PPSPin pn: PPSState.getPins()) {
			if(!pn.functions.isEmpty()) list.add(pn);
		}
		return list;
	}
	
	@Override
	public PPSModule getModule() { return _module; }
	@Override
	public void setModule(PPSModule mod) {}
	@Override
	public boolean getLocked() { return false; }
	@Override
	public PPSPin getLockPin() { return null; }
	@Override
	public void lock(PPSPin pin, int instance) {
		applyDefaults(pin);
	}
	@Override
	public void unlock() {}
	@Override
	public void setGroup(PPSGroup grp) {}
}
