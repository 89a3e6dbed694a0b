/*
 * Shows the shared pin diagram in a scroll pane under a package chooser and keeps the chooser in
 * step with PPSState. A package the user picks is sent to PPSState. Before the switch, each pin's
 * BSP_PIN_<n> settings are read under its old number; afterwards they are written back under its
 * new number and the pin's tree is refreshed. PPSStateChanged sets the chooser from PPSState, with
 * forwarding turned off while it does. The window registers as a listener when built and
 * unregisters when hidden.
 */
package com.microchip.pinmanager.diagram;

import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.window.CloseableWindow;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Window showing the pin diagram under a package chooser. It follows PPSState's package whenever
 * PPSState reports a change.
 */
public class PPSDiagramWindow extends CloseableWindow implements PPSState.StateChangeListener {
	/**
	 * The choices are fixed when the window is built, from PPSState's package list at that moment.
	 */
	private final JComboBox<String> _packageCombo = new JComboBox<>(PPSState.getPackageList().toArray(new String[0]));
	/**
	 * Stays false until the first PPSStateChanged has selected the current package.
	 */
	private boolean _packageEventsEnabled = false;

	public PPSDiagramWindow() {
		super("pindiagram", "Pin Diagram");
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Package:"));
		top.add(_packageCombo);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(PPSState.getDiagram()), BorderLayout.CENTER);

		// Only a choice made by the user is forwarded to PPSState. The new package renumbers the
		// pins' BSP_PIN_<n> symbols, so each pin's settings and assignment are written again
		// under its new number.
		_packageCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_packageEventsEnabled) {
					// Values must be read before setPackage, because symbol() numbers each pin by
					// its index, which the new package changes.
					Map<PPSPin, String[]> settings = new HashMap<>();
					for (PPSPin pin : PPSState.getPins()) {
						String[] values = new String[Fields.length];
						for (int i = 0; i < Fields.length; i++) {
							values[i] = HConfig.getStringSymbolValue(symbol(pin, Fields[i]));
						}
						settings.put(pin, values);
					}
					PPSState.setPackage((String) _packageCombo.getSelectedItem(), true);
					for (PPSPin pin : PPSState.getPins()) {
						for (int i = 0; i < Fields.length; i++) {
							HConfig.setSymbolValue(symbol(pin, Fields[i]), settings.get(pin)[i]);
						}
						pin.updateTreeNow();
					}
				}
			}
		});
		// Runs before the listener is added, so the initial selection is made without being
		// forwarded.
		PPSStateChanged();
		PPSState.addListener(this);
	}

	private static final String[] Fields = { "FUNCTION_NAME", "MODE", "DIR", "LAT", "OD", "CN", "PU", "PD" };

	private static String symbol(PPSPin pin, String field) {
		// The symbol number is one-based: a pin at index 0 with field MODE gives BSP_PIN_1_MODE.
		return "BSP_PIN_" + (PPSState.getPinIndex(pin) + 1) + "_" + field;
	}

	public void onHide() {
		PPSState.removeListener(this);
	}

	public void onCloseAction() {
		PPSManager.hide();
	}

	public void PPSStateChanged() {
		// setSelectedItem fires the action listener, so forwarding is turned off while PPSState's
		// own package is set.
		_packageEventsEnabled = false;
		_packageCombo.setSelectedItem(PPSState.getPackage());
		_packageEventsEnabled = true;
	}
}
