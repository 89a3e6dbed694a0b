/*
 * Writes the pin diagram to a PNG image and the pin table to an XLSX sheet, both taken from the
 * components PPSState holds. The diagram is painted into an offscreen image. The table export
 * first walks the laid-out table's component tree with collectCells, gathering each cell's
 * exported state by function and pin. It then keeps the pins that have any cell, in PPSState's pin
 * order, and writes one row per function, grouped under its module. A failure in either export is
 * logged, not thrown.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.log.Log;
import com.microchip.pinmanager.diagram.PPSDiagram;
import com.microchip.pinmanager.table.PPSTableCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the current pin diagram as a PNG image and the pin table as an XLSX workbook.
 */
public class PPSExporter {
	public void exportPPSDiagram(String pngPath) {
		PPSDiagram diagram = PPSState.getDiagram();
		// A diagram that was never shown has no size yet.
		if (diagram.getWidth() == 0) {
			// A zero width would make the BufferedImage constructor below throw, so the preferred
			// size that rebuild set is used instead.
			diagram.setSize(diagram.getPreferredSize());
		}
		BufferedImage image = new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The panel paints itself, background included, into the image's graphics exactly as it
		// would on screen.
		diagram.paint(g);
		g.dispose();
		try {
			ImageIO.write(image, "png", new File(pngPath));
		} catch (Exception ex) {
			Log.write("PinMgr", Log.Severity.Error, "Failed to export the pin diagram to " + pngPath, Log.Level.USER);
		}
	}

	/**
	 * Lays the sheet out like the pin table: a pin number row and a pin name row over the pin
	 * columns, then a row per function under its module, with each cell in the table's colour.
	 */
	public void exportPPSTable(String xlsxPath) {
		Map<PPSFunction, Map<PPSPin, PPSTableCell.PPSTableCellState>> cells = new HashMap<>();
		// Only cells the table's last rebuild placed in its grid are found, so hidden modules,
		// functions and pins drop out of the sheet.
		collectCells(PPSState.getTable(), cells);
		Set<PPSPin> shown = new HashSet<>();
		for (Map<PPSPin, PPSTableCell.PPSTableCellState> m : cells.values()) {
			shown.addAll(m.keySet());
		}
		// Filtering PPSState's ordered pins keeps the sheet's columns in the same order as the
		// table's.
		List<PPSPin> pins = new ArrayList<>();
		for (PPSPin pin : PPSState.getOrderedPins()) {
			if (shown.contains(pin)) {
				pins.add(pin);
			}
		}

		// Both the workbook and the stream are closed when the block ends, including when writing
		// fails.
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsxPath)) {
			Sheet sheet = wb.createSheet("Pin Table");
			Row numbers = sheet.createRow(0);
			Row names = sheet.createRow(1);
			numbers.createCell(1).setCellValue("Pin Number");
			names.createCell(1).setCellValue("Pin Name");
			// Column 0 holds module names and column 1 the row labels, so pins start at column 2:
			// the third pin (c = 2) lands in column 4.
			for (int c = 0; c < pins.size(); c++) {
				numbers.createCell(c + 2).setCellValue(pins.get(c).number());
				names.createCell(c + 2).setCellValue(pins.get(c).getName());
			}
			// One style per distinct background colour is shared by every cell of that colour,
			// instead of one style per cell.
			Map<Color, XSSFCellStyle> styles = new HashMap<>();
			// Rows 0 and 1 are the number and name header rows.
			int r = 2;
			for (PPSModule mod : PPSState.getModules()) {
				boolean first = true;
				for (PPSFunction func : mod.functions) {
					// A function with no laid-out cells was hidden in the table and gets no row;
					// the module name goes only on the module's first written row.
					if (!cells.containsKey(func)) {
						continue;
					}
					Row row = sheet.createRow(r++);
					if (first) {
						row.createCell(0).setCellValue(mod.getDesc());
						first = false;
					}
					row.createCell(1).setCellValue(func.getName());
					for (int c = 0; c < pins.size(); c++) {
						PPSTableCell.PPSTableCellState state = cells.get(func).get(pins.get(c));
						Cell cell = row.createCell(c + 2);
						XSSFCellStyle style = styles.get(state.bgColor);
						if (style == null) {
							style = wb.createCellStyle();
							style.setFillForegroundColor(new XSSFColor(state.bgColor, null));
							style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
							styles.put(state.bgColor, style);
						}
						cell.setCellStyle(style);
						// Cells whose state has drawDebug set are marked with a "D".
						if (state.drawDebug) {
							cell.setCellValue("D");
						}
					}
				}
			}
			// Only the two label columns are fitted; pin columns keep the default width.
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			wb.write(out);
		} catch (Exception ex) {
			Log.write("PinMgr", Log.Severity.Error, "Failed to export the pin table to " + xlsxPath, Log.Level.USER);
		}
	}

	/** The table's laid-out cells, by function and pin. */
	private static void collectCells(Container parent, Map<PPSFunction, Map<PPSPin, PPSTableCell.PPSTableCellState>> cells) {
		// Walks every nested container, because the cells sit inside the table's grid panel rather
		// than directly in the table.
		for (Component child : parent.getComponents()) {
			if (child instanceof PPSTableCell) {
				PPSTableCell.PPSTableCellState state = ((PPSTableCell) child).exportPPSTableCellState();
				Map<PPSPin, PPSTableCell.PPSTableCellState> row = cells.get(state.tableFunction.getFunction());
				if (row == null) {
					row = new HashMap<>();
					cells.put(state.tableFunction.getFunction(), row);
				}
				// A later cell for the same function and pin replaces the earlier one.
				row.put(state.tablePin.getPin(), state);
			} else if (child instanceof Container) {
				collectCells((Container) child, cells);
			}
		}
	}
}
