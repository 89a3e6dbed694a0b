/*
 * Drives the Pin Settings window's table model as the editor would and checks the symbols written.
 * On the PPS device, edits to a row set the pin's BSP_PIN symbols, a function locked on one pin is
 * no longer offered on another, and clearing the function unlocks the pin. On the GPIO device,
 * only capable pins have editable Analog and Change Notification cells, and the edits reach the
 * ADPCFG, CNEN and CNPU masks. Each test makes its edits in one onEdt and checks them in the next,
 * after queued work has run.
 */
package com.microchip.pinmanager.settings;

import static org.junit.jupiter.api.Assertions.*;

import com.microchip.mhc.Core;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.pinmanager.HostFixture;
import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class PinSettingsTest extends HostFixture {

	/** The table of the open Pin Settings window. */
	private static PinSettingsTable table() {
		for (Frame f : Frame.getFrames()) {
			// Disposed frames are skipped, so a window from an earlier table does not count.
			List<PinSettingsTable> t = f.isDisplayable() ? all(f, PinSettingsTable.class) : List.of();
			if (!t.isEmpty()) return t.get(0);
		}
		return null;
	}

	private static int col(TableModel m, String name) {
		for (int i = 0; i < m.getColumnCount(); ++i)
			if (m.getColumnName(i).equals(name)) return i;
		// Returns -1 when the column is missing, as with Pull Down on the GPIO table.
		return -1;
	}

	/** The functions the Function editor offers on a row. */
	private static List<String> offered(PinSettingsTable t, int row) {
		int c = col(t.getModel(), "Function");
		// The list comes from the component the table's editor gives for that cell, which is what
		// a user would see when editing. The items are cast to String.
		JComboBox<?> box = (JComboBox<?>) t.getCellEditor(row, c).getTableCellEditorComponent(t, t.getValueAt(row, c), false, row, c);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); ++i) names.add((String) box.getItemAt(i));
		return names;
	}

	@Test
	void ppsEditsWriteThePinSymbols() {
		start(Core.Type.IDE, PPS, null);
		PinSettingsTable[] t = new PinSettingsTable[1];
		PPSPin[] pins = new PPSPin[2];
		String[] func = new String[1];
		onEdt(() -> {
			t[0] = table();
			assertTrue(t[0] instanceof PPSSettingsTable);
			// a PPS function two pins share, on an analog-capable pin
			List<PPSPin> rows = PPSState.getOrderedPins();
			// Scans for a pin a that offers a PPS function f which another pin b also offers. The
			// null check keeps the first match.
			for (PPSPin a : rows)
				for (PPSFunction f : a.getAvailableFunctions(false))
					for (PPSPin b : rows)
						if (func[0] == null && a.getAnalogCapable() && f.isPPS() && b != a && b.functions.contains(f)) {
							pins[0] = a;
							pins[1] = b;
							func[0] = f.getName();
						}
			assertNotNull(func[0]);
			TableModel m = t[0].getModel();
			// Table rows follow getOrderedPins, so a pin's row is its index there.
			int row = rows.indexOf(pins[0]);
			assertEquals(pins[0].getName(), m.getValueAt(row, col(m, "Pin ID")));
			assertTrue(offered(t[0], row).contains(func[0]));
			m.setValueAt("led", row, col(m, "Custom Name"));
			m.setValueAt(func[0], row, col(m, "Function"));
			m.setValueAt(PPSPin.Direction.Out, row, col(m, "Direction"));
			m.setValueAt(PPSPin.Latch.High, row, col(m, "Latch"));
			m.setValueAt(true, row, col(m, "Open Drain"));
			m.setValueAt(false, row, col(m, "Analog"));
			m.setValueAt(true, row, col(m, "Change Notification"));
			m.setValueAt(true, row, col(m, "Pull Up"));
			m.setValueAt(true, row, col(m, "Pull Down"));
		});
		onEdt(() -> {
			PPSPin a = pins[0];
			assertEquals("led", symbol(a, "FUNCTION_NAME"));
			assertEquals(func[0], symbol(a, "FUNCTION_TYPE"));
			assertEquals(func[0], t[0].getModel().getValueAt(PPSState.getOrderedPins().indexOf(a), col(t[0].getModel(), "Function")));
			// The symbols hold the settings as text: Out, High and True.
			assertEquals("Out", symbol(a, "DIR"));
			assertEquals("High", symbol(a, "LAT"));
			assertEquals("True", symbol(a, "OD"));
			// Setting Analog to false writes DIGITAL to MODE.
			assertEquals("DIGITAL", symbol(a, "MODE"));
			assertEquals("True", symbol(a, "CN"));
			assertEquals("True", symbol(a, "PU"));
			assertEquals("True", symbol(a, "PD"));
			// the chosen function is taken: still offered on its pin, no longer on the other
			assertTrue(offered(t[0], PPSState.getOrderedPins().indexOf(a)).contains(func[0]));
			assertFalse(offered(t[0], PPSState.getOrderedPins().indexOf(pins[1])).contains(func[0]));
			// An empty Function value unlocks the pin.
			t[0].getModel().setValueAt("", PPSState.getOrderedPins().indexOf(a), col(t[0].getModel(), "Function"));
		});
		onEdt(() -> {
			assertNull(pins[0].getLockFunction());
			assertEquals("", symbol(pins[0], "FUNCTION_TYPE"));
		});
	}

	@Test
	void nonPpsTableSetsThePortMasks() {
		start(Core.Type.IDE, NON_PPS, null);
		PPSPin[] pin = new PPSPin[1];
		onEdt(() -> {
			PinSettingsTable t = table();
			TableModel m = t.getModel();
			assertTrue(t instanceof NonPPSSettingsTable);
			assertEquals(-1, col(m, "Pull Down"));
			List<PPSPin> rows = PPSState.getOrderedPins();
			for (int r = 0; r < rows.size(); ++r) {
				PPSPin p = rows.get(r);
				// Analog is editable only on analog-capable pins, and Change Notification only on
				// pins with a CN function.
				assertEquals(p.getAnalogCapable(), m.isCellEditable(r, col(m, "Analog")));
				assertEquals(p.getCNFunction() != null, m.isCellEditable(r, col(m, "Change Notification")));
				if (pin[0] == null && p.getAnalogCapable() && p.getCNFunction() != null) pin[0] = p;
			}
			// The analog channel number picks the ADPCFG bit, and this capable pin's bit starts
			// set.
			int an = 1 << Integer.parseInt(pin[0].getAnalogChannel());
			assertEquals(an, mask("ADPCFG") & an);
			int row = rows.indexOf(pin[0]);
			m.setValueAt(false, row, col(m, "Analog"));
			m.setValueAt(true, row, col(m, "Change Notification"));
			m.setValueAt(true, row, col(m, "Pull Up"));
		});
		onEdt(() -> {
			int an = 1 << Integer.parseInt(pin[0].getAnalogChannel()), cn = 1 << Integer.parseInt(pin[0].getCNChannel());
			assertEquals(0, mask("ADPCFG") & an);
			// CNEN and CNPU equal this one bit, so no other pin had change notification or a
			// pull-up set.
			assertEquals(cn, mask("CNEN"));
			assertEquals(cn, mask("CNPU"));
		});
	}

	private static int mask(String reg) {
		// Integer.decode reads the "0x" hex form of the symbol.
		return Integer.decode(HConfig.getStringSymbolValue("SYS_PORT_" + reg));
	}
}
