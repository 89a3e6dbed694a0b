package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSFunction;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

// SKELETON: to be written (table helper)
public class PPSTable extends JPanel {
	public static int CellWidth = 24;
	public static int CellHeight = 18;
	public static int FunctionHeaderWidth = 110;

	public PPSTable() {
	}

	public void rebuild() {
	}

	public void recreate() {
	}

	public void showAll() {
	}

	public void show(PPSFunction func, boolean b) {
	}

	public void isolate(PPSFunction func) {
	}

	public void fillMenu(JPopupMenu menu, boolean b) {
	}

	public JMenu buildHideMenu() {
		return null;
	}

	public JMenu buildShowMenu() {
		return null;
	}
}
