/*
 * Checks the board support and the custom GPIO types. Setting USE_BSP and then firing BSP_TRIGGER
 * locks board pins to functions such as LED_AH and SWITCH, with names and pin defaults, and writes
 * their tree symbols. Turning USE_BSP off removes those functions from the state, the pins and the
 * BSP module. A custom GPIO type is offered on GPIO-capable pins, and it applies the same defaults
 * to every pin locked to it.
 */
package com.microchip.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;

import org.junit.jupiter.api.Test;

/** The board support (USE_BSP, BSP_TRIGGER) and the custom GPIO types of the tree. */
class BspTest extends HostFixture {

	@Test
	void bspLocksItsPinsWithNamesAndDefaultsAndOffRemovesThem() {
		start(Core.Type.IDE, PPS, null);
		// These are pins the sample board support assigns: an LED, an active-low LED and a switch.
		PPSPin led = PPSState.getPin("RB7"), remapped = PPSState.getPin("RB13"), button = PPSState.getPin("RB6");
		onEdt(() -> HConfig.setSymbolValue("USE_BSP", "true"));
		// USE_BSP alone locks nothing; the assignments arrive when BSP_TRIGGER changes.
		assertNull(led.getLockFunction());
		onEdt(() -> HConfig.setSymbolValue("BSP_TRIGGER", "true"));

		assertEquals("LED_AH", led.getLockFunction().getName());
		assertEquals("LED_AH", symbol(led, "FUNCTION_TYPE"));
		assertEquals("LED1", symbol(led, "FUNCTION_NAME"));
		assertEquals("LED1", led.getDisplayName(true));
		assertEquals(PPSPin.Direction.Out, led.getDirection());
		assertEquals(PPSPin.Latch.High, led.getLatch());
		// The active-low LED on RB13 comes out open-drain and digital.
		assertEquals("LED_AL", remapped.getLockFunction().getName());
		assertTrue(remapped.getDrain());
		assertFalse(remapped.getAnalog());
		assertEquals("SWITCH", button.getLockFunction().getName());
		assertTrue(button.getChangeNotification() && button.getPullUp());
		assertEquals(PPSPin.Direction.In, button.getDirection());
		assertTrue(PPSState.getPin("RB14").getPullDown());
		// Board functions belong to a BSP module held in the state, like a peripheral's functions.
		assertSame(PPSState.getModule("BSP"), PPSState.getFunction("SWITCH").getModule());

		// Turning the support off clears the pins' FUNCTION_TYPE and FUNCTION_NAME symbols and
		// drops LED_AH and the other board functions entirely.
		onEdt(() -> HConfig.setSymbolValue("USE_BSP", "false"));
		assertNull(led.getLockFunction());
		assertEquals("", symbol(led, "FUNCTION_TYPE"));
		assertEquals("", symbol(led, "FUNCTION_NAME"));
		assertNull(PPSState.getFunction("LED_AH"));
		assertFalse(led.function_names.contains("LED_AH"));
		assertFalse(PPSState.getModule("BSP").functions.contains(button.getLockFunction()));

		// The trigger firing again while off removes nothing more: the user's name stays.
		onEdt(() -> remapped.setUserName("LED2"));
		// With the support off, the trigger must leave a name the user set afterwards untouched.
		onEdt(() -> HConfig.setSymbolValue("BSP_TRIGGER", "false"));
		assertEquals("LED2", remapped.getUserName());
	}

	@Test
	void customGpioTypeAppliesItsDefaultsOnEveryPinThatTakesIt() {
		start(Core.Type.IDE, PPS, null);
		PPSFunction type = PPSState.getFunction("GPIO_BUTTON");
		PPSPin rb15 = PPSState.getPin("RB15"), ra2 = PPSState.getPin("RA2");
		// GPIO_BUTTON is offered on GPIO-capable pins such as RB15 and RA2, but not on a power pin
		// such as VDD.
		assertTrue(type.isGPIO() && rb15.functions.contains(type) && ra2.functions.contains(type));
		assertFalse(PPSState.getPin("VDD").functions.contains(type));
		// RB15 starts analog, so the MODE check below shows that locking the type switched it to
		// digital.
		assertTrue(rb15.getAnalog());

		onEdt(() -> {
			rb15.lock(type, false, PPSPin.UNUSED_INSTANCE);
			ra2.lock(type, false, PPSPin.UNUSED_INSTANCE);
		});
		for (PPSPin pin : new PPSPin[] { rb15, ra2 }) {
			assertSame(type, pin.getLockFunction());
			assertEquals("GPIO_BUTTON", symbol(pin, "FUNCTION_TYPE"));
			assertTrue(pin.getChangeNotification() && pin.getPullUp() && !pin.getPullDown());
			assertEquals(PPSPin.Direction.In, pin.getDirection());
		}
		assertEquals("DIGITAL", symbol(rb15, "MODE"));
		// lock also takes a function by name; GPIO_LED brings output direction and a high latch.
		onEdt(() -> PPSState.getPin("RB12").lock("GPIO_LED", false, PPSPin.UNUSED_INSTANCE));
		assertEquals(PPSPin.Direction.Out, PPSState.getPin("RB12").getDirection());
		assertEquals(PPSPin.Latch.High, PPSState.getPin("RB12").getLatch());
	}
}
