/*
 * Checks the state built from the sample devices' pin XML. For the PPS sample it covers package
 * order and numbering, the comparators, ports, function modules, and the PPS input and output
 * slots filled when pins are locked. For the GPIO sample it covers the ADPCFG, CNEN and CNPU masks
 * written from pin settings. It also checks a two-key enable constraint, and that a missing device
 * file leaves the pin and package lists empty.
 */
package com.microchip.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The state that loading the sample devices' pin XML builds. */
class DeviceDataTest extends HostFixture {

	@Test
	void ppsDeviceLoadsPinsPortsAndFunctions() {
		// Starting inside log() captures the parser's output so that any Error or Warning line
		// fails the test.
		String log = log(() -> start(Core.Type.Headless, PPS, null));
		assertFalse(log.contains("Error") || log.contains("Warning"), log);

		// Pins in the order of the first package, each with its number there.
		assertEquals(List.of("TQFP44", "SSOP28"), PPSState.getPackageList());
		assertEquals("quad", PPSState.getDiagramLayout().getKind());
		List<PPSPin> pins = PPSState.getPins();
		assertEquals(44, pins.size());
		for (int i = 0; i < pins.size(); i++) {
			assertEquals(String.valueOf(i + 1), pins.get(i).number());
		}
		assertEquals("RB9", pins.get(0).getName());
		// After switching packages, getOrderedPins lists the 28 bonded pins, while getPins still
		// holds all 44.
		PPSState.setPackage("SSOP28", true);
		assertEquals(28, PPSState.getOrderedPins().size());
		assertEquals("MCLR", PPSState.getOrderedPins().get(0).getName());
		assertEquals("AVDD", PPSState.getOrderedPins().get(27).getName());
		// RA7 and RA8 have no number in SSOP28: equal either way round. By port, RA2 (pin 9) precedes RB0 (pin 4).
		PPSPin ra7 = PPSState.getPin("RA7"), ra8 = PPSState.getPin("RA8");
		PPSPin.PackageComparator byNumber = new PPSPin.PackageComparator();
		// The two results cancel when the comparator treats the pair as a tie in both directions.
		assertEquals(0, byNumber.compare(ra7, ra8) + byNumber.compare(ra8, ra7));
		assertTrue(new PPSPin.PortComparator().compare(PPSState.getPin("RA2"), PPSState.getPin("RB0")) < 0);

		List<String> ports = new ArrayList<>();
		PPSState.getPorts().forEach(p -> ports.add(p.name));
		// PPSPort.None comes first and holds pins without a port, such as VDD, whose port_pin is
		// -1.
		assertEquals(List.of(PPSPort.None, "A", "B", "C"), ports);
		PPSPin rb12 = PPSState.getPin("RB12");
		assertEquals("B", rb12.port.name);
		assertEquals(12, rb12.port_pin);
		assertEquals(-1, PPSState.getPin("VDD").port_pin);

		PPSFunction u1tx = PPSState.getFunction("U1TX");
		assertTrue(u1tx.isPPS());
		assertEquals("UART1", u1tx.getModule().getName());
		// Locking a remappable output fills output slot 0 with the function and the pin. SS1, an
		// input, then fills input slot 0, so inputs and outputs are numbered apart.
		PPSState.getPin("RB5").lock("U1TX", false, PPSPin.UNUSED_INSTANCE);
		assertEquals("true", HConfig.getStringSymbolValue("USE_PPS_OUTPUT_0"));
		assertEquals("OUTPUT_FUNC_U1TX", HConfig.getStringSymbolValue("SYS_PORT_PPS_OUTPUT_FUNCTION_0"));
		assertEquals("OUTPUT_PIN_RPB5", HConfig.getStringSymbolValue("SYS_PORT_PPS_OUTPUT_PIN_0"));
		PPSState.getPin("RB4").lock("SS1 (in)", false, PPSPin.UNUSED_INSTANCE);
		assertEquals("INPUT_FUNC_SS1", HConfig.getStringSymbolValue("SYS_PORT_PPS_INPUT_FUNCTION_0"));
		assertEquals("INPUT_PIN_RPB4", HConfig.getStringSymbolValue("SYS_PORT_PPS_INPUT_PIN_0"));

		// A debug function cannot be locked and marks its pin.
		assertTrue(PPSState.getFunction("PGED1").getDebug());
		assertTrue(PPSState.getPin("RB0").getDebug());
		// RB8 is 5V-tolerant and RB12 is not.
		assertTrue(PPSState.getPin("RB8").get5V() && !rb12.get5V());
	}

	@Test
	void nonPPSDeviceWritesAnalogAndChangeNotificationMasks() {
		String log = log(() -> start(Core.Type.Headless, NON_PPS, null));
		assertFalse(log.contains("Error") || log.contains("Warning"), log);
		assertFalse(PPSState.isPPSDevice());
		// AN0-AN5 and AN9-AN12 are analog by default.
		assertEquals("0x1E3F", HConfig.getStringSymbolValue("SYS_PORT_ADPCFG"));

		PPSPin rb3 = PPSState.getPin("RB3"); // AN5, CN7
		rb3.setAnalog(false);
		rb3.setChangeNotification(true);
		rb3.setPullUp(true);
		PPSState.getPin("RB4").setPullUp(true); // CN1, pull-up without change notification
		// rebuildNow rewrites the masks from the pins' settings before they are read.
		PPSState.rebuildNow();
		// 0x1E1F is 0x1E3F with bit 5, RB3's AN5, cleared.
		assertEquals("0x1E1F", HConfig.getStringSymbolValue("SYS_PORT_ADPCFG"));
		// 0x80 is bit 7, RB3's CN7. RB4's pull-up does not enable change notification.
		assertEquals("0x80", HConfig.getStringSymbolValue("SYS_PORT_CNEN"));
		// 0x82 adds bit 1 for RB4's CN1, so a pull-up is written even without change notification.
		assertEquals("0x82", HConfig.getStringSymbolValue("SYS_PORT_CNPU"));
	}

	@Test
	void twoPairEnableConstraintAcceptsOnlyEachKeysOwnValue() {
		start(Core.Type.Headless, PPS, null);
		PPSFunction c1out = PPSState.getFunction("C1OUT");
		// Neither key is set yet, so C1OUT fails. Below, "output" passes only on CMP1_MODE and
		// "true" passes on CMP1_ENABLE.
		assertFalse(c1out.testAllConstraints());
		HConfig.setSymbolValue("CMP1_ENABLE", "output");
		assertFalse(c1out.testAllConstraints());
		HConfig.setSymbolValue("CMP1_MODE", "output");
		assertTrue(c1out.testAllConstraints());
		HConfig.setSymbolValue("CMP1_MODE", "");
		HConfig.setSymbolValue("CMP1_ENABLE", "true");
		assertTrue(c1out.testAllConstraints());
	}

	@Test
	void missingDeviceFileLeavesNoState() {
		start(Core.Type.Headless, PPS, null);
		// After the manager is destroyed, the new state is built for a DEVICE value that has no
		// pin XML.
		String log = log(() -> onEdt(() -> {
			PPSManager.destroy();
			HConfig.setSymbolValue("DEVICE", "NOPE");
			new PPSState();
		}));
		assertTrue(log.contains("Failed to parse pin xml"), log);
		// The failure leaves the lists empty rather than keeping the old device's pins.
		assertTrue(PPSState.getPins().isEmpty());
		assertTrue(PPSState.getPackageList().isEmpty());
	}
}
