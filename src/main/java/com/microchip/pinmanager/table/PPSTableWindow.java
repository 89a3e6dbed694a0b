package com.microchip.pinmanager.table;

import com.microchip.mhc.window.CloseableWindow;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSState;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Window showing the pin table in a scroll pane. PPSState lays the table out before it reports a
 * change; the window then refreshes the scroll pane to the table's new size.
 */
final public class PPSTableWindow extends CloseableWindow implements PPSState.StateChangeListener {
	public PPSTableWindow() {
		super("pintable", "Pin Table");
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(PPSState.getTable());
		// The table is no Scrollable, so the wheel would otherwise move it a few pixels a notch.
		scroll.getVerticalScrollBar().setUnitIncrement(PPSTable.CellHeight);
		scroll.getHorizontalScrollBar().setUnitIncrement(PPSTable.CellWidth);
		add(scroll, BorderLayout.CENTER);
		PPSState.addListener(this);
	}

	public void onCloseAction() {
		PPSManager.hide();
	}

	public void PPSStateChanged() {
		PPSState.getTable().revalidate();
		PPSState.getTable().repaint();
	}
}
