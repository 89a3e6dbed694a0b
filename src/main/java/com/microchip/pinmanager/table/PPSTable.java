package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSModule;
import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPort;
import com.microchip.pinmanager.PPSState;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * The pin table: module labels and function rows on the left, and on their right a grid holding
 * the column header on top and one cell per visible function and pin column. The rows sit in a
 * block per module placed on the table, and the grid starts at the table's top, so a cell's
 * y (row y plus block y) and x (its pin's x in the header) are both grid coordinates.
 */
public class PPSTable extends JPanel {
	public static int CellWidth = 24;
	public static int CellHeight = 18;
	public static int FunctionHeaderWidth = 110;

	/** A module's label and function rows, each row with its cells by column slot. */
	private static class Block extends JPanel {
		final PPSModule _module;
		final JLabel _label;
		final Map<PPSTableFunction, PPSTableCell[]> _rows = new LinkedHashMap<>();

		Block(PPSModule mod) {
			setLayout(null);
			_module = mod;
			_label = new JLabel(mod.getDescHTML(), SwingConstants.CENTER);
			_label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			for (PPSFunction func : mod.functions) {
				PPSTableCell[] cells = new PPSTableCell[PPSState.getMaxPinCount()];
				for (int i = 0; i < cells.length; ++i)
					cells[i] = new PPSTableCell();
				_rows.put(new PPSTableFunction(func), cells);
			}
		}
	}

	private final JPanel _grid = new JPanel(null);
	private final PPSTableColumnHeader _header = new PPSTableColumnHeader();
	private List<Block> _blocks;

	public PPSTable() {
		setLayout(null);
		recreate();
	}

	/** Creates the module blocks, rows and cells again from the modules' functions. */
	public void recreate() {
		_blocks = new ArrayList<>();
		for (PPSModule mod : PPSState.getModules())
			_blocks.add(new Block(mod));
	}

	/** Lays the table out from the state, leaving out hidden modules, functions, pins and ports. */
	public void rebuild() {
		removeAll();
		_grid.removeAll();
		_header.rebuild();
		_grid.add(_header);
		int y = _header.getHeight();
		for (Block block : _blocks) {
			block.removeAll();
			if (block._module.getHidden())
				continue;
			int h = 0;
			for (PPSTableFunction row : block._rows.keySet()) {
				if (row.getFunction().getHidden())
					continue;
				row.setLocation(FunctionHeaderWidth, h);
				block.add(row);
				h += CellHeight;
			}
			if (h == 0)
				continue;
			block._label.setBounds(0, 0, FunctionHeaderWidth, h);
			block.add(block._label);
			block.setBounds(0, y, FunctionHeaderWidth * 2, h);
			add(block);
			for (Map.Entry<PPSTableFunction, PPSTableCell[]> row : block._rows.entrySet()) {
				if (row.getKey().getParent() != block)
					continue;
				for (int i = 0; i < row.getValue().length; ++i) {
					// The header added exactly the pins that have a column.
					PPSTablePin tpin = _header.getTablePin(i);
					if (tpin.getParent() != _header)
						continue;
					row.getValue()[i].rebuild(row.getKey(), tpin);
					_grid.add(row.getValue()[i]);
				}
			}
			y += h;
		}
		_grid.setBounds(FunctionHeaderWidth * 2, 0, _header.getWidth(), y);
		add(_grid);
		setPreferredSize(new Dimension(FunctionHeaderWidth * 2 + _header.getWidth(), y));
	}

	public void showAll() {
		for (PPSModule mod : PPSState.getModules()) {
			mod.setHidden(false);
			for (PPSFunction func : mod.functions)
				func.setHidden(false);
		}
		for (PPSPin pin : PPSState.getPins())
			pin._hidden = false;
		for (PPSPort port : PPSState.getPorts())
			port.setHidden(false);
		PPSState.rebuild();
	}

	public void show(PPSFunction func, boolean b) {
		func.setHidden(!b);
		PPSState.rebuild();
	}

	/** Leaves only this function's row: other modules and the other functions of its module are hidden. */
	public void isolate(PPSFunction func) {
		for (PPSModule mod : PPSState.getModules())
			mod.setHidden(mod != func.getModule());
		for (PPSFunction other : func.getModule().functions)
			other.setHidden(other != func);
		PPSState.rebuild();
	}

	/** Appends the table's entries to a popup: Show All and, when b, the Hide and Show menus. */
	public void fillMenu(JPopupMenu menu, boolean b) {
		menu.addSeparator();
		JMenuItem all = new JMenuItem("Show All");
		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAll();
			}
		});
		menu.add(all);
		if (b) {
			JMenu hide = buildHideMenu();
			if (hide != null)
				menu.add(hide);
			JMenu show = buildShowMenu();
			if (show != null)
				menu.add(show);
		}
	}

	public JMenu buildHideMenu() {
		return buildMenu("Hide", false);
	}

	public JMenu buildShowMenu() {
		return buildMenu("Show", true);
	}

	/**
	 * Lists per module ("All" for the module, then its functions), then pins and ports whose hidden
	 * flag equals hidden; picking one flips that flag. Functions of a hidden module and pins of a
	 * hidden port are reached through the module or port. Returns null when nothing is listed.
	 */
	private JMenu buildMenu(String title, final boolean hidden) {
		JMenu menu = new JMenu(title);
		for (final PPSModule mod : PPSState.getModules()) {
			JMenu sub = new JMenu(mod.getDesc());
			if (mod.getHidden() == hidden && !mod.functions.isEmpty())
				addItem(sub, "All", new Runnable() {
					public void run() {
						mod.setHidden(!hidden);
					}
				});
			if (!mod.getHidden())
				for (final PPSFunction func : mod.functions)
					if (func.getHidden() == hidden)
						addItem(sub, func.getName(), new Runnable() {
							public void run() {
								func.setHidden(!hidden);
							}
						});
			addMenu(menu, sub);
		}
		JMenu pins = new JMenu("Pins");
		for (final PPSPin pin : PPSState.getOrderedPins())
			if (pin._hidden == hidden && !pin.port.getHidden())
				addItem(pins, pin.number() + " " + pin.getName(), new Runnable() {
					public void run() {
						pin._hidden = !hidden;
					}
				});
		addMenu(menu, pins);
		JMenu ports = new JMenu("Ports");
		for (final PPSPort port : PPSState.getPorts())
			if (port.getHidden() == hidden)
				addItem(ports, port.name, new Runnable() {
					public void run() {
						port.setHidden(!hidden);
					}
				});
		addMenu(menu, ports);
		return menu.getItemCount() > 0 ? menu : null;
	}

	private static void addItem(JMenu menu, String text, final Runnable change) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				change.run();
				PPSState.rebuild();
			}
		});
		menu.add(item);
	}

	private static void addMenu(JMenu menu, JMenu sub) {
		if (sub.getItemCount() > 0)
			menu.add(sub);
	}
}
