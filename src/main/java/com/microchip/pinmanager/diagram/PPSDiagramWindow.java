package com.microchip.pinmanager.diagram;

import com.microchip.mhc.window.CloseableWindow;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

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
		// pins' BSP_PIN_<n> symbols, so each pin writes its assignment under its new number.
		packageCombo.addActionListener(e -> {
			if (packageEventsEnabled) {
				PPSState.setPackage((String) packageCombo.getSelectedItem(), true);
				for (PPSPin pin : PPSState.getPins()) {
					pin.updateTreeNow();
				}
			}
		});
		PPSStateChanged();
		PPSState.addListener(this);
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
