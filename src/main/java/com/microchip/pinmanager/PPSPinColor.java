package com.microchip.pinmanager;

import java.awt.Color;

// center for all colors used in the pin manager
public class PPSPinColor {
	
	public static Color none = Color.WHITE; // background color
	public static Color unavailable = new Color(172,172,173);
	/**
	 * Same RGB as locked, so permanent and ordinary locks are drawn alike.
	 */
	public static Color permalocked = new Color(153,255,102);
	public static Color hover = new Color(255,255,0);
	public static Color unlocked = new Color(102,204,255);
	public static Color locked = new Color(153,255,102);
	public static Color conflict = new Color(255,51,0);
}
