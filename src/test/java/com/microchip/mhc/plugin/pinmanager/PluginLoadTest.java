/*
 * Loads the plug-in into the host in IDE and headless modes and checks what it registers there:
 * the Pin Configuration menu item, a PNG exporter, the "pin" command and its three windows. In IDE
 * mode, both the menu item and the command must reopen all three windows after the user closes one
 * of them. Window, menu and command work runs on the Swing thread through the fixture's onEdt.
 */
package com.microchip.mhc.plugin.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.Launcher;
import com.microchip.mhc.execute.Execute;
import com.microchip.mhc.generate.Generate;
import com.microchip.mhc.importexport.ImportExportManager;
import com.microchip.mhc.ui.LaunchMenu;
import com.microchip.pinmanager.HostFixture;
import com.microchip.pinmanager.PPSState;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** Loading the plug-in into the host in each mode, and opening its windows from the host. */
class PluginLoadTest extends HostFixture {

	/**
	 * The titles of the three windows the plug-in shows in IDE mode; showing() counts only frames
	 * with these titles.
	 */
	private static final Set<String> WINDOWS = Set.of("Pin Diagram", "Pin Settings", "Pin Table");

	@Test
	void ideLoadRegistersWithHostAndUnloadRemoves() {
		start(Core.Type.IDE, PPS, null);
		assertNotNull(pinMenuItem());
		assertTrue(ImportExportManager.getExporters().stream()
				.anyMatch(e -> e.getDescription().startsWith("Exports Pin Diagram to PNG")));
		// The command runs on the Swing thread because it opens windows.
		onEdt(() -> assertTrue(Execute.run("pin")));

		onEdt(Launcher::stop);
		assertNull(pinMenuItem());
		// After the host stops, the command is no longer answered.
		assertFalse(Execute.run("pin"));
		// A generator left registered would reach the destroyed pin state and throw.
		onEdt(() -> assertTrue(Generate.run()));
	}

	@Test
	void headlessLoadBuildsStateWithoutWindows() {
		start(Core.Type.Headless, PPS, null);
		// 44 is the pin count of TQFP44, the first package of the PPS sample.
		assertEquals(44, PPSState.getPins().size());
		assertEquals(Set.of(), showing());
		assertNull(pinMenuItem());
		// In headless mode the command is not answered.
		assertFalse(Execute.run("pin"));
	}

	@Test
	void menuItemReopensTheWindows() {
		start(Core.Type.IDE, PPS, null);
		closeOneWindow();
		// doClick fires the item's action as a user click would.
		onEdt(() -> pinMenuItem().doClick());
		assertEquals(WINDOWS, showing());
	}

	@Test
	void pinCommandReopensTheWindows() {
		start(Core.Type.IDE, PPS, null);
		closeOneWindow();
		onEdt(() -> Execute.run("pin"));
		assertEquals(WINDOWS, showing());
	}

	/** The user closes the table's frame; the plug-in closes all three. */
	private static void closeOneWindow() {
		assertEquals(WINDOWS, showing());
		// get() throws if no Pin Table frame is showing, which fails the test here rather than
		// later.
		Frame table = Arrays.stream(Frame.getFrames())
				.filter(f -> f.isShowing() && f.getTitle().equals("Pin Table")).findFirst().get();
		// Dispatching WINDOW_CLOSING runs the frame's close handling as if the user had closed it.
		onEdt(() -> table.dispatchEvent(new WindowEvent(table, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Set.of(), showing());
	}

	/** The plug-in's windows that are showing. */
	private static Set<String> showing() {
		// Frame.getFrames also returns hidden and disposed frames, so only the showing ones are
		// counted.
		return Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).map(Frame::getTitle)
				.filter(WINDOWS::contains).collect(Collectors.toSet());
	}

	private static JMenuItem pinMenuItem() {
		// The cast assumes every component of the launch menu is a JMenuItem. orElse(null) lets
		// callers assert that the item is absent.
		return (JMenuItem) Arrays.stream(LaunchMenu.getMenu().getMenuComponents())
				.filter(c -> ((JMenuItem) c).getText().equals("Pin Configuration")).findFirst().orElse(null);
	}
}
