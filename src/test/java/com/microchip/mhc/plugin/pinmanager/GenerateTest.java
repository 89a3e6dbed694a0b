/*
 * Checks what a generation run does with pin assignments. It logs a priority warning when a pin
 * holds a function while a higher-priority function on that pin is enabled. In headless mode it
 * also locks pins from the tree's FUNCTION_TYPE symbols and writes the port and PPS symbols. Each
 * test starts a headless host on the PPS sample device, and the fixture stops the host afterwards.
 */
package com.microchip.mhc.plugin.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.generate.Generate;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.pinmanager.HostFixture;
import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.util.List;

import org.junit.jupiter.api.Test;

/** What the plug-in does when the host generates. */
class GenerateTest extends HostFixture {

	@Test
	void priorityWarningOnlyWhileTheHigherFunctionIsEnabled() {
		start(Core.Type.Headless, PPS, null);
		// On RB2 (pin 23) C1OUT, then U2RX, come before U2TX; on RA2 (pin 30) U2RX comes before SCK1.
		HConfig.setSymbolValue("BSP_PIN_30_FUNCTION_TYPE", "SCK1");
		HConfig.setSymbolValue("BSP_PIN_23_FUNCTION_TYPE", "U2TX");
		// CMP1 and UART2 are both off, so neither C1OUT nor U2RX counts yet, and the lower-ranked
		// U2TX and SCK1 draw no warning.
		assertFalse(log(Generate::run).contains("Warning"));

		HConfig.setSymbolValue("CMP1_ENABLE", "true");
		boolean[] finished = new boolean[1];
		// The one-element array lets the lambda hand back Generate.run's result, which must be
		// true: a warning does not stop generation.
		String log = log(() -> finished[0] = Generate.run());
		// Splitting on "Warning" yields one more piece than there are matches, so this demands
		// exactly one warning. Only RB2's is expected, because U2RX, the function above SCK1 on
		// RA2, is still disabled.
		assertEquals(1, log.split("Warning").length - 1, log);
		assertTrue(log.contains("Warning: Pin RB2 is assigned to U2TX, but the higher-priority function C1OUT would take it."), log);
		assertTrue(finished[0]);

		// With the comparator off and UART2 on, the higher function becomes U2RX, which outranks
		// both RB2's U2TX and RA2's SCK1, so two warnings are expected.
		HConfig.setSymbolValue("CMP1_ENABLE", "false");
		HConfig.setSymbolValue("UART2_ENABLE", "true");
		log = log(Generate::run);
		assertTrue(log.contains("Pin RB2 is assigned to U2TX, but the higher-priority function U2RX"), log);
		assertTrue(log.contains("Pin RA2 is assigned to SCK1, but the higher-priority function U2RX"), log);

		// A pin locked to its last-listed function is warned of too.
		List<PPSFunction> rb2 = PPSState.getPin("RB2").getPotentialFunctions(null, true);
		// The last entry of RB2's potential functions ranks below every other one, so the enabled
		// U2RX must still outrank it.
		String last = rb2.get(rb2.size() - 1).getName();
		HConfig.setSymbolValue("BSP_PIN_23_FUNCTION_TYPE", last);
		Generate.run(); // the warnings come before the headless tree is read
		// This log comes from the second run, the one that follows the run that locked RB2 from
		// the tree.
		log = log(Generate::run);
		assertTrue(log.contains("Pin RB2 is assigned to " + last + ", but the higher-priority function U2RX"), log);
	}

	@Test
	void headlessGenerationWritesThePinsToTheTree() {
		start(Core.Type.Headless, PPS, null);
		PPSPin rb5 = PPSState.getPin("RB5");
		// Tree symbols number pins from one, while getPinIndex counts from zero.
		String pin = "BSP_PIN_" + (PPSState.getPinIndex(rb5) + 1) + "_";
		HConfig.setSymbolValue(pin + "FUNCTION_TYPE", "U1TX");
		// Setting the tree symbol alone does not lock the pin; the generation run does.
		assertNull(rb5.getLockFunction());

		Generate.run();
		assertSame(PPSState.getFunction("U1TX"), rb5.getLockFunction());
		// The first PPS output slot, index 0, now holds RB5's remappable pin.
		assertEquals("OUTPUT_PIN_RPB5", HConfig.getStringSymbolValue("SYS_PORT_PPS_OUTPUT_PIN_0"));
		assertEquals("B", HConfig.getStringSymbolValue(pin + "PORT_CHANNEL"));
		assertEquals("5", HConfig.getStringSymbolValue(pin + "PORT_PIN"));
	}
}
