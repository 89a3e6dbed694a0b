/*
 * Checks the pin diagram: choosing a package in its combo box renumbers the pins and moves each
 * pin's tree symbols and settings to its new number. Each pin's drawn colour follows its state and
 * turns to the hover colour while the mouse is over one of the pin's cells in the pin table. Pins
 * must also be laid out counter-clockwise from pin 1 in the quad and dual layouts. Colours are
 * read by painting the diagram into an image.
 */
package com.microchip.pinmanager.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.pinmanager.HostFixture;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPinColor;
import com.microchip.pinmanager.PPSState;
import com.microchip.pinmanager.table.PPSTableCell;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class PinDiagramTest extends HostFixture {

	@Test
	void choosingAPackageRenumbersThePinsAndTheTree() {
		start(Core.Type.IDE, PPS, null);
		PPSPin ra0 = PPSState.getPin("RA0");
		onEdt(() -> {
			// All three changes run in one Swing task; onEdt then lets the queued tree updates
			// finish.
			ra0.lock("AN0", false, PPSPin.UNUSED_INSTANCE);
			ra0.setUserName("SENSOR");
			ra0.setLatch(PPSPin.Latch.High);
		});
		// RA0 is pin 19 in TQFP44.
		assertEquals("AN0", HConfig.getStringSymbolValue("BSP_PIN_19_FUNCTION_TYPE"));

		// The package is chosen in the diagram's own combo box, as a user would. The next onEdt
		// reads the result after the queued work has run.
		onEdt(() -> combo().setSelectedItem("SSOP28"));
		onEdt(() -> {
			assertEquals("SSOP28", HConfig.getStringSymbolValue("COMPONENT_PACKAGE"));
			assertEquals(28, PPSState.getOrderedPins().size());
			assertEquals("MCLR", PPSState.getOrderedPins().get(0).getName());
			assertEquals("2", ra0.number());
			assertEquals("AN0", HConfig.getStringSymbolValue("BSP_PIN_2_FUNCTION_TYPE"));
			// RA0's slot in TQFP44, pin 19, is blanked, LAT included.
			assertEquals("", HConfig.getStringSymbolValue("BSP_PIN_19_FUNCTION_TYPE"));
			// The pin's settings moved with it.
			assertEquals("SENSOR", ra0.getUserName());
			assertEquals(PPSPin.Latch.High, ra0.getLatch());
			assertEquals("", HConfig.getStringSymbolValue("BSP_PIN_19_LAT"));
		});
	}

	@Test
	void colourFollowsThePinStateAndTheTableHover() {
		start(Core.Type.IDE, PPS, null);
		PPSPin ra0 = PPSState.getPin("RA0"), ra1 = PPSState.getPin("RA1");
		onEdt(() -> ra0.lock("AN0", false, PPSPin.UNUSED_INSTANCE));
		onEdt(() -> {
			// colourOf paints the whole diagram and samples one pixel, so this checks the colour
			// actually drawn.
			assertEquals(PPSPinColor.locked, colourOf(ra0));
			assertEquals(PPSPinColor.unlocked, colourOf(ra1));
			assertEquals(PPSPinColor.unavailable, colourOf(PPSState.getPin("MCLR")));

			// The mouse entering one of the pin's cells in the pin table.
			PPSTableCell cell = cell(ra1);
			// The entry and exit events reach the cell's own mouse handling, which drives the
			// diagram's hover colour.
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
			assertEquals(PPSPinColor.hover, colourOf(ra1));
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_EXITED, 0, 0, 2, 2, 0, false));
			assertEquals(PPSPinColor.unlocked, colourOf(ra1));
		});
	}

	/** Quad: down the left, along the bottom, up the right, back along the top. Dual: down, then up. */
	@Test
	void pinsRunCounterClockwiseFromPinOne() {
		start(Core.Type.Headless, PPS, null);
		PPSDiagram d = PPSState.getDiagram();
		Rectangle body = d.body();
		// Pins 1 to 11 run down the left, with the right edge of their boxes on the body's left
		// edge. The other sides follow the same pattern.
		assertTrue(d.pinBox(1).y < d.pinBox(11).y && d.pinBox(11).getMaxX() == body.x);
		assertTrue(d.pinBox(12).x < d.pinBox(22).x && d.pinBox(22).y == body.getMaxY());
		assertTrue(d.pinBox(23).y > d.pinBox(33).y && d.pinBox(33).x == body.getMaxX());
		assertTrue(d.pinBox(34).x > d.pinBox(44).x && d.pinBox(44).getMaxY() == body.y);

		// SSOP28 switches to the dual layout: pins 1 and 28 face each other at the top, and pins
		// 14 and 15 face each other at the bottom.
		PPSState.setPackage("SSOP28", true);
		assertEquals(d.pinBox(1).y, d.pinBox(28).y);
		assertEquals(d.pinBox(14).y, d.pinBox(15).y);
		assertTrue(d.pinBox(1).x < d.pinBox(28).x && d.pinBox(1).y < d.pinBox(14).y);
	}

	private static Color colourOf(PPSPin pin) {
		PPSDiagram d = PPSState.getDiagram();
		// The image is sized to the diagram's current size.
		BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
		d.paint(img.getGraphics());
		Rectangle box = d.pinBox(Integer.parseInt(pin.number()));
		// The pixel sampled is one in from the box's top-left corner.
		return new Color(img.getRGB(box.x + 1, box.y + 1));
	}

	private static PPSTableCell cell(PPSPin pin) {
		for (PPSTableCell cell : all(PPSState.getTable(), PPSTableCell.class)) {
			// Each cell exposes the pin it stands for through its exported state.
			if (cell.exportPPSTableCellState().tablePin.getPin() == pin) {
				return cell;
			}
		}
		return null;
	}

	private static JComboBox<?> combo() {
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && f.getTitle().equals("Pin Diagram")) {
				// The first combo box in the Pin Diagram frame is taken as the package chooser.
				return all(f, JComboBox.class).get(0);
			}
		}
		return null;
	}
}
