/*
 * Restores pin state from saved configuration files: assignments, settings and the package from a
 * current file, and pin settings migrated from version 2.00 files for both sample devices. read()
 * records which model entries are left after migration, so the tests can check that the old port
 * entries were consumed. A test also edits a FUNCTION_TYPE symbol in the tree and checks that the
 * pin and its PPS slot follow, including for an unknown function name.
 */
package com.microchip.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading saved configurations, migrating version 2.00 ones, and following edits of the tree. */
class SavedConfigTest extends HostFixture {

	/**
	 * The path is relative to the working directory the tests run in.
	 */
	private static final String DIR = "stubs/install/utilities/mhc/pin_xml/";

	/** Reads a saved configuration into the running host and returns the entries its migration left. */
	private static List<String> read(String name) {
		List<String> left = new ArrayList<>();
		// The listener copies every entry key left in the model after migration, so the tests can
		// check that old keys were consumed.
		HConfig.addMigrateListener((model, version) -> left.addAll(model.getEntries().keySet()));
		onEdt(() -> {
			try {
				// The file is read on the Swing thread, and onEdt also lets the updates it queues
				// run before returning.
				HConfig.read(new File(DIR + name));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return left;
	}

	@Test
	void savedConfigurationRestoresAssignmentsSettingsAndPackage() {
		// The host starts with the saved file, so its package and pin settings apply at load.
		start(Core.Type.IDE, PPS, new File(DIR + "SAMPLE_PPS_saved.mhc"));
		assertEquals("SSOP28", PPSState.getPackage());
		assertEquals(28, PPSState.getOrderedPins().size());
		assertEquals("U1RX", PPSState.getPin("RB3").getLockFunction().getName());
		assertEquals("SS1 (in)", PPSState.getPin("RB4").getLockFunction().getName());
		PPSPin rb5 = PPSState.getPin("RB5"), rb6 = PPSState.getPin("RB6");
		assertEquals("U1TX", rb5.getLockFunction().getName());
		// The index follows the restored SSOP28 order, which numbers the tree's pin symbols.
		assertEquals(13, PPSState.getPinIndex(rb5));
		assertEquals(PPSPin.Direction.Out, rb5.getDirection());
		assertEquals(PPSPin.Latch.High, rb5.getLatch());
		assertEquals("STATUS_LED", rb6.getUserName());
		assertTrue(rb6.getDrain());
		// RB6 keeps its name and open drain without any function assigned.
		assertNull(rb6.getLockFunction());
	}

	@Test
	void version200PPSFileBecomesPinSettings() {
		start(Core.Type.IDE, PPS, null);
		List<String> left = read("SAMPLE_PPS_v200.mhc");
		// No CONFIG_SYS_PORT_ or CONFIG_USE_PORT_ entry may remain, so every one of them became a
		// pin setting.
		assertFalse(left.stream().anyMatch(k -> k.startsWith("CONFIG_SYS_PORT_") || k.startsWith("CONFIG_USE_PORT_")), left.toString());
		PPSPin rb7 = PPSState.getPin("RB7"), rb6 = PPSState.getPin("RB6");
		assertEquals(PPSPin.Direction.Out, rb7.getDirection());
		assertEquals(PPSPin.Latch.High, rb7.getLatch());
		assertTrue(rb7.getDrain());
		assertEquals(PPSPin.Direction.In, rb6.getDirection());
		assertTrue(rb6.getChangeNotification() && rb6.getPullUp() && !rb6.getPullDown());
		assertTrue(PPSState.getPin("RB5").getPullDown());
		assertFalse(PPSState.getPin("RB3").getAnalog());
		assertTrue(PPSState.getPin("RB2").getAnalog());
	}

	@Test
	void version200NonPPSFileBecomesPinSettings() {
		start(Core.Type.IDE, NON_PPS, null);
		List<String> left = read("SAMPLE_GPIO_v200.mhc");
		// For the GPIO device, the per-port entries for ports A to K and the CONFIG_USE_PORT_
		// entries must all be consumed.
		assertFalse(left.stream().anyMatch(k -> k.matches("CONFIG_SYS_PORT_[A-K]_.*|CONFIG_USE_PORT_.*")), left.toString());
		PPSPin rb0 = PPSState.getPin("RB0"), rb3 = PPSState.getPin("RB3");
		assertFalse(rb0.getAnalog());
		assertEquals(PPSPin.Direction.Out, rb0.getDirection());
		assertEquals(PPSPin.Latch.High, rb0.getLatch());
		assertTrue(rb0.getDrain());
		assertTrue(rb3.getAnalog());
		assertTrue(rb3.getChangeNotification() && rb3.getPullUp());
		assertEquals(PPSPin.Direction.In, rb3.getDirection());
		// The masks are written again from the migrated pins: AN2 (RB0) is digital now.
		assertEquals("0x1E3B", HConfig.getStringSymbolValue("SYS_PORT_ADPCFG"));
	}

	@Test
	void treeEditOfFunctionTypeReassignsThePinAndAnUnknownOneClearsIt() {
		start(Core.Type.IDE, PPS, null);
		PPSPin rb3 = PPSState.getPin("RB3");
		// The symbol name uses RB3's place in the current package.
		String type = "BSP_PIN_" + (PPSState.getPinIndex(rb3) + 1) + "_FUNCTION_TYPE";
		onEdt(() -> HConfig.setSymbolValue(type, "U1RX"));
		assertEquals("U1RX", rb3.getLockFunction().getName());
		// An assignment made through the tree locks the pin and fills input slot 0.
		assertEquals("INPUT_PIN_RPB3", HConfig.getStringSymbolValue("SYS_PORT_PPS_INPUT_PIN_0"));

		// A name that matches no function unlocks the pin, blanks the symbol and frees the slot.
		onEdt(() -> HConfig.setSymbolValue(type, "NO_SUCH_FUNCTION"));
		assertNull(rb3.getLockFunction());
		assertEquals("", symbol(rb3, "FUNCTION_TYPE"));
		assertEquals("false", HConfig.getStringSymbolValue("USE_PPS_INPUT_0"));
	}
}
