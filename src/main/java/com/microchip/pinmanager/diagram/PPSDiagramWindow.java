package com.microchip.pinmanager.diagram;

import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.window.CloseableWindow;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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
	private final JComboBox<String> packageCombo = new JComboBox<>(PPSState.getPackageList().toArray(new String[0]));
	private boolean packageEventsEnabled = false;

	public PPSDiagramWindow() {
		super("pindiagram", "Pin Diagram");
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Package:"));
		top.add(packageCombo);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(PPSState.getDiagram()), BorderLayout.CENTER);

		// Only a choice made by the user is forwarded to PPSState. The new package renumbers the
		// pins' BSP_PIN_<n> symbols, so each pin's settings and assignment are written again
		// under its new number.
		packageCombo.addActionListener(e -> {
			if (packageEventsEnabled) {
				Map<PPSPin, String[]> settings = new HashMap<>();
				for (PPSPin pin : PPSState.getPins()) {
					String[] values = new String[FIELDS.length];
					for (int i = 0; i < FIELDS.length; i++) {
						values[i] = HConfig.getStringSymbolValue(symbol(pin, FIELDS[i]));
					}
					settings.put(pin, values);
				}
				PPSState.setPackage((String) packageCombo.getSelectedItem(), true);
				for (PPSPin pin : PPSState.getPins()) {
					for (int i = 0; i < FIELDS.length; i++) {
						HConfig.setSymbolValue(symbol(pin, FIELDS[i]), settings.get(pin)[i]);
					}
					pin.updateTreeNow();
				}
			}
		});
		PPSStateChanged();
		PPSState.addListener(this);
	}

	private static final String[] FIELDS = { "FUNCTION_NAME", "MODE", "DIR", "LAT", "OD", "CN", "PU", "PD" };

	private static String symbol(PPSPin pin, String field) {
		return "BSP_PIN_" + (PPSState.getPinIndex(pin) + 1) + "_" + field;
	}

	public void onHide() {
		PPSState.removeListener(this);
	}

	public void onCloseAction() {
		PPSManager.hide();
	}

	public void PPSStateChanged() {
		packageEventsEnabled = false;
		packageCombo.setSelectedItem(PPSState.getPackage());
		packageEventsEnabled = true;
	}
}
