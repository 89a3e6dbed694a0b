package com.microchip.pinmanager.settings;

import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSState;

import java.awt.Component;
import java.util.Arrays;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the settings of each pin, one row per pin in PPSState's order. Each edit goes through
 * the pin's setter, which writes its BSP_PIN_<n>_* symbol. Subclasses choose the columns.
 */
public abstract class PinSettingsTable extends JTable {

	/** The columns a table may show, with their header and value type. */
	protected enum Column {
		NUMBER("Pin Number", String.class), NAME("Pin ID", String.class),
		USER_NAME("Custom Name", String.class), FUNCTION("Function", String.class),
		DIRECTION("Direction", PPSPin.Direction.class), LATCH("Latch", PPSPin.Latch.class),
		OPEN_DRAIN("Open Drain", Boolean.class), ANALOG("Analog", Boolean.class),
		CN("Change Notification", Boolean.class), PULL_UP("Pull Up", Boolean.class),
		PULL_DOWN("Pull Down", Boolean.class);

		final String title;
		final Class<?> type;

		Column(String title, Class<?> type) {
			this.title = title;
			this.type = type;
		}
	}

	private final Column[] _columns;

	protected PinSettingsTable(Set<Column> columns) {
		_columns = columns.toArray(new Column[0]);
		setModel(new Model());
		setDefaultEditor(PPSPin.Direction.class, new DefaultCellEditor(new JComboBox<>(PPSPin.Direction.values())));
		setDefaultEditor(PPSPin.Latch.class, new DefaultCellEditor(new JComboBox<>(PPSPin.Latch.values())));
		getColumnModel().getColumn(Arrays.asList(_columns).indexOf(Column.FUNCTION)).setCellEditor(new FunctionEditor());
	}

	private static PPSPin pin(int row) {
		return PPSState.getOrderedPins().get(row);
	}

	/** Re-reads the pins and their settings. */
	public void rebuild() {
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	/** Lets the rows go; a later rebuild finds an empty table. */
	public void destroy() {
		setModel(new DefaultTableModel());
	}

	/** Rows are the ordered pins; reads use the PPSPin getters and writes its setters. */
	private class Model extends AbstractTableModel {
		public int getRowCount() { return PPSState.getOrderedPins().size(); }
		public int getColumnCount() { return _columns.length; }
		public String getColumnName(int col) { return _columns[col].title; }
		public Class<?> getColumnClass(int col) { return _columns[col].type; }

		public boolean isCellEditable(int row, int col) {
			switch (_columns[col]) {
				case NUMBER:
				case NAME:
					return false;
				case ANALOG:
					return pin(row).getAnalogCapable();
				case CN:
					// Non-PPS change notification is a bit of CNEN, so it needs a CN channel.
					return PPSState.isPPSDevice() || pin(row).getCNFunction() != null;
				default:
					return true;
			}
		}

		public Object getValueAt(int row, int col) {
			PPSPin pin = pin(row);
			switch (_columns[col]) {
				case NUMBER: return pin.number();
				case NAME: return pin.getName();
				case USER_NAME: return pin.getUserName();
				case FUNCTION: return pin.getLockFunction() == null ? "" : pin.getLockFunction().getName();
				case DIRECTION: return pin.getDirection();
				case LATCH: return pin.getLatch();
				case OPEN_DRAIN: return pin.getDrain();
				case ANALOG: return pin.getAnalog();
				case CN: return pin.getChangeNotification();
				case PULL_UP: return pin.getPullUp();
				default: return pin.getPullDown();
			}
		}

		public void setValueAt(Object value, int row, int col) {
			// An editor closed without a change writes nothing, so a lock is not taken and re-made.
			if (value.equals(getValueAt(row, col))) return;
			PPSPin pin = pin(row);
			switch (_columns[col]) {
				case USER_NAME: pin.setUserName((String) value); break;
				case FUNCTION:
					// As a click in the pin table: the old lock goes, then the chosen one ("" none) is taken.
					if (pin.getLockFunction() != null) pin.unlock(true);
					pin.lock((String) value, false, PPSPin.UNUSED_INSTANCE);
					break;
				case DIRECTION: pin.setDirection((PPSPin.Direction) value); break;
				case LATCH: pin.setLatch((PPSPin.Latch) value); break;
				case OPEN_DRAIN: pin.setDrain((Boolean) value); break;
				case ANALOG: pin.setAnalog((Boolean) value); break;
				case CN: pin.setChangeNotification((Boolean) value); break;
				case PULL_UP: pin.setPullUp((Boolean) value); break;
				default: pin.setPullDown((Boolean) value);
			}
		}
	}

	/** Offers none (""), the functions still free on the row's pin, and the pin's own lock. */
	private static class FunctionEditor extends DefaultCellEditor {
		FunctionEditor() {
			super(new JComboBox<String>());
		}

		@SuppressWarnings("unchecked")
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			PPSPin pin = pin(row);
			DefaultComboBoxModel<String> items = new DefaultComboBoxModel<>();
			items.addElement("");
			for (PPSFunction func : pin.getAvailableFunctions(false))
				items.addElement(func.getName());
			if (pin.getLockFunction() != null && items.getIndexOf(pin.getLockFunction().getName()) < 0)
				items.addElement(pin.getLockFunction().getName());
			((JComboBox<String>) getComponent()).setModel(items);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
