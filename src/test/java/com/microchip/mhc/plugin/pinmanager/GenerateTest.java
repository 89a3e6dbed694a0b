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
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import org.junit.jupiter.api.Test;

/** What the plug-in does when the host generates. */
class GenerateTest extends HostFixture {

	@Test
	void priorityWarningOnlyWhileTheHigherFunctionIsEnabled() {
		start(Core.Type.Headless, PPS, null);
		// C1OUT comes before U2RX on RB2 and is enabled by CMP1_ENABLE=true.
		PPSState.getPin("RB2").lock("U2RX", false, PPSPin.UNUSED_INSTANCE);
		assertFalse(log(Generate::run).contains("RB2"));

		HConfig.setSymbolValue("CMP1_ENABLE", "true");
		boolean[] finished = new boolean[1];
		String log = log(() -> finished[0] = Generate.run());
		assertTrue(log.contains("Warning: Pin RB2 is assigned to U2RX, but the higher-priority function C1OUT would take it."), log);
		assertTrue(finished[0]);
	}

	@Test
	void headlessGenerationWritesThePinsToTheTree() {
		start(Core.Type.Headless, PPS, null);
		PPSPin rb5 = PPSState.getPin("RB5");
		String pin = "BSP_PIN_" + (PPSState.getPinIndex(rb5) + 1) + "_";
		HConfig.setSymbolValue(pin + "FUNCTION_TYPE", "U1TX");
		assertNull(rb5.getLockFunction());

		Generate.run();
		assertSame(PPSState.getFunction("U1TX"), rb5.getLockFunction());
		assertEquals("OUTPUT_PIN_RPB5", HConfig.getStringSymbolValue("SYS_PORT_PPS_OUTPUT_PIN_0"));
		assertEquals("B", HConfig.getStringSymbolValue(pin + "PORT_CHANNEL"));
		assertEquals("5", HConfig.getStringSymbolValue(pin + "PORT_PIN"));
	}
}
