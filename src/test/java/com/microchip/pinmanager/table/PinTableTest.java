/*
 * Exercises the pin table in the IDE host through its Swing components and the configuration
 * symbols the plug-in writes. Clicking a cell assigns a PPS function to a pin and clicking it
 * again clears it. Popup and menu items hide, isolate and show function rows, whole modules and
 * pin columns. Ports ordering puts port headers over the pin columns. The helpers hit-test a cell
 * at its pin column and function row, send synthetic mouse events or menu clicks on the event
 * thread, and find menu items by a slash-separated path of item texts.
 */
package com.microchip.pinmanager.table;

import static org.junit.jupiter.api.Assertions.*;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.pinmanager.HostFixture;
import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPinColor;
import com.microchip.pinmanager.PPSPort;
import com.microchip.pinmanager.PPSState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PinTableTest extends HostFixture {

	@BeforeEach
	void startPPS() {
		start(Core.Type.IDE, PPS, null);
	}

	/** The cell a user hits at the pin's column and the function's row. */
	private static PPSTableCell cell(PPSFunction f, PPSPin pin) {
		PPSTable t = PPSState.getTable();
		// get() throws when the pin has no shown column, so the pin must not be hidden.
		Component col = all(t, PPSTablePin.class).stream().filter(c -> c.getPin() == pin).findFirst().get();
		// Null when the function's row is hidden, which then fails in convertPoint below.
		Component row = row(f);
		// Hit-tests at the column's x and the row's y, each 2 pixels inside its header and
		// converted to table coordinates, so a cell drawn in the wrong place is caught here and
		// not only a wrong model.
		Component hit = SwingUtilities.getDeepestComponentAt(t, SwingUtilities.convertPoint(col, 2, 2, t).x,
				SwingUtilities.convertPoint(row, 2, 2, t).y);
		PPSTableCell.PPSTableCellState s = ((PPSTableCell) hit).exportPPSTableCellState();
		// Fails here, before any click, when the hit cell belongs to another function or pin.
		assertSame(f, s.tableFunction.getFunction());
		assertSame(pin, s.tablePin.getPin());
		return (PPSTableCell) hit;
	}

	/** The function's row in the table, or null when it is not shown. */
	private static PPSTableFunction row(PPSFunction f) {
		for (PPSTableFunction row : all(PPSState.getTable(), PPSTableFunction.class))
			if (row.getFunction() == f) return row;
		return null;
	}

	private static void click(Component c) {
		onEdt(() -> {
			// Only press and release are sent, at (2,2) with button 1 and click count 1, with no
			// MOUSE_CLICKED, so the cell has to act on one of these two.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static Color color(PPSFunction f, PPSPin pin) {
		return cell(f, pin).exportPPSTableCellState().bgColor;
	}

	/** A remappable function that two numbered pins can take. */
	private static PPSFunction ppsFunction() {
		for (PPSFunction f : PPSState.getFunctions())
			if (f.isPPS() && f.getPins().stream().filter(p -> p.number() != null).count() >= 2) return f;
		throw new AssertionError("no PPS function on two pins");
	}

	/** The item at a path of menu texts, e.g. "Ports/B", or null. */
	private static JMenuItem item(Container menu, String path) {
		for (String name : path.split("/")) {
			// A JMenu keeps its items in its popup menu, so the search goes there, while the first
			// container, such as a popup, is searched directly.
			Container in = menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu;
			menu = null;
			for (Component c : in.getComponents())
				if (menu == null && c instanceof JMenuItem && ((JMenuItem) c).getText().equals(name)) menu = (JMenuItem) c;
			if (menu == null) return null;
		}
		return (JMenuItem) menu;
	}

	@Test
	void clickAssignsThenClears() {
		PPSFunction f = ppsFunction();
		List<PPSPin> pins = new ArrayList<>(f.getPins());
		// Leaves only numbered pins, so indexes 0 and 1 are the two that ppsFunction found.
		pins.removeIf(p -> p.number() == null);
		PPSPin pin = pins.get(0), other = pins.get(1);
		assertEquals(PPSPinColor.unlocked, color(f, pin));

		click(cell(f, pin));
		assertSame(f, pin.getLockFunction());
		assertEquals(PPSPinColor.locked, color(f, pin));
		assertEquals(f.getName(), symbol(pin, "FUNCTION_TYPE"));
		// The remap slot that now routes this pin.
		String use = null;
		// Checks every input and output slot from 0 to MaxInstances - 1 for one that is turned on
		// and whose pin symbol is, for example, "OUTPUT_PIN_" plus the pin's shared name. If
		// several match, the last one is kept.
		for (String dir : new String[] { "INPUT", "OUTPUT" })
			for (int i = 0; i < PPSFunction.MaxInstances; ++i)
				if (HConfig.getBooleanSymbolValue("USE_PPS_" + dir + "_" + i)
						&& HConfig.getStringSymbolValue("SYS_PORT_PPS_" + dir + "_PIN_" + i).equals(dir + "_PIN_" + pin.getSharedName()))
					use = "USE_PPS_" + dir + "_" + i;
		assertNotNull(use);

		// The same function on another pin is shown unavailable and a click there is refused.
		assertEquals(PPSPinColor.unavailable, color(f, other));
		click(cell(f, other));
		assertNull(other.getLockFunction());
		assertSame(f, pin.getLockFunction());

		// A second click on the locked cell releases it. This empties the type symbol, turns off
		// the slot found above and makes the other pin unlocked again.
		click(cell(f, pin));
		assertNull(pin.getLockFunction());
		assertEquals("", symbol(pin, "FUNCTION_TYPE"));
		assertFalse(HConfig.getBooleanSymbolValue(use));
		assertEquals(PPSPinColor.unlocked, color(f, other));
	}

	private static void run(JMenuItem item) {
		onEdt(item::doClick);
	}

	private static int rows() {
		return all(PPSState.getTable(), PPSTableFunction.class).size();
	}

	@Test
	void hideIsolateShow() {
		PPSTable table = PPSState.getTable();
		PPSFunction f = ppsFunction();
		// g comes from another module, so hiding f alone must leave g's row.
		PPSFunction g = PPSState.getFunctions().stream().filter(x -> x.getModule() != f.getModule()).findFirst().get();
		int before = rows();
		// Null here means nothing is hidden yet. The test checks this again at its end, after Show
		// All.
		assertNull(table.buildShowMenu());
		PPSTableFunction row = row(f);

		// The function's own popup: Hide, then Isolate.
		run(item(row.new FunctionPopup(f), "Hide"));
		assertNull(row(f));
		assertNotNull(row(g));
		// The Show menu lists a hidden function under its module's description.
		run(item(table.buildShowMenu(), f.getModule().getDesc() + "/" + f.getName()));
		assertNotNull(row(f));
		run(item(row.new FunctionPopup(f), "Isolate"));
		assertEquals(1, rows());

		// A whole module from the Table View menu; its functions come back with it.
		run(item(table.buildHideMenu(), f.getModule().getDesc() + "/All"));
		assertEquals(0, rows());
		// Once the whole module is hidden, the Hide menu has no entry for it.
		assertNull(item(table.buildHideMenu(), f.getModule().getDesc()));
		run(item(table.buildShowMenu(), f.getModule().getDesc() + "/All"));
		assertEquals(1, rows());

		// A pin from its column's popup: its column and cells go.
		PPSTablePin col = all(table, PPSTablePin.class).get(0);
		PPSPin pin = col.getPin();
		run(item(col.createPinPopup(), "Hide"));
		assertFalse(all(table, PPSTablePin.class).stream().anyMatch(c -> c.getPin() == pin));
		assertTrue(pin.getHidden());

		// Show All from any row's popup restores the first row count and un-hides the pin, so the
		// Show menu is null again.
		run(item(all(table, PPSTableFunction.class).get(0).new FunctionPopup(f), "Show All"));
		assertEquals(before, rows());
		assertFalse(pin.getHidden());
		assertNull(table.buildShowMenu());
	}

	/** Each shown port header spans exactly the columns of its pins. */
	private static void assertPortsOverColumns() {
		List<PPSTablePin> cols = all(PPSState.getTable(), PPSTablePin.class);
		int total = 0;
		for (PPSTablePort head : all(PPSState.getTable(), PPSTablePort.class)) {
			List<PPSTablePin> own = new ArrayList<>(cols);
			own.removeIf(c -> !c.getPin().port.name.equals(head.getText()));
			// Width must be the number of its columns times CellWidth; for example, 3 pins give 3
			// * CellWidth. An empty port must have width 0.
			assertEquals(own.size() * PPSTable.CellWidth, head.getWidth(), head.getText());
			if (own.isEmpty()) continue;
			assertEquals(own.get(0).getX(), head.getX(), head.getText());
			// The port's columns must be next to each other: the last one's index minus the first
			// one's index equals their count minus 1.
			assertEquals(own.size() - 1, cols.indexOf(own.get(own.size() - 1)) - cols.indexOf(own.get(0)));
			assertTrue(head.getY() > own.get(0).getY());
			total += own.size();
		}
		// Each shown column falls under exactly one header.
		assertEquals(cols.size(), total);
	}

	@Test
	void portsOrder() {
		PPSTable table = PPSState.getTable();
		assertTrue(all(table, PPSTablePort.class).isEmpty());
		onEdt(() -> PPSState.setPinOrderMode(PPSState.PinOrderMode.PORTS));
		assertFalse(all(table, PPSTablePort.class).isEmpty());
		assertPortsOverColumns();
		for (PPSTablePin c : all(table, PPSTablePin.class))
			assertNotEquals(-1, c.getPin().port_pin);

		// Hiding a pin narrows its port; hiding a port drops its header and columns.
		PPSTablePin first = all(table, PPSTablePin.class).get(0);
		PPSPort port = first.getPin().port;
		run(item(first.createPinPopup(), "Hide"));
		assertPortsOverColumns();
		run(item(table.buildHideMenu(), "Ports/" + port.name));
		assertTrue(all(table, PPSTablePort.class).stream().noneMatch(h -> h.getText().equals(port.name)));
		assertTrue(all(table, PPSTablePin.class).stream().noneMatch(c -> c.getPin().port == port));
		assertPortsOverColumns();

		onEdt(() -> PPSState.setPinOrderMode(PPSState.PinOrderMode.PINS));
		assertTrue(all(table, PPSTablePort.class).isEmpty());
		// Going back to pins order drops every header and the port is no longer hidden.
		assertFalse(port.getHidden());
	}
}
