/*
 * Exports the pin diagram to PNG and the pin table to XLSX from a headless host, then reads both
 * back with ImageIO and Apache POI. The image must match the diagram's preferred size, and table
 * cells must carry the locked and unlocked fill colours and the debug mark.
 */
package com.microchip.pinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mhc.Core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExporterTest extends HostFixture {

	@TempDir
	Path dir;

	/** Headless, so no window was ever shown: the files come from the state alone. */
	@Test
	void writesTheDiagramAndTheTable() throws Exception {
		start(Core.Type.Headless, PPS, null);
		// RA0 is pin 19 in TQFP44, the column checked below.
		PPSState.getPin("RA0").lock("AN0", false, PPSPin.UNUSED_INSTANCE);
		File png = dir.resolve("out.png").toFile(), xlsx = dir.resolve("out.xlsx").toFile();
		new PPSExporter().exportPPSDiagram(png.getPath());
		new PPSExporter().exportPPSTable(xlsx.getPath());

		BufferedImage image = ImageIO.read(png);
		// The export renders at the diagram's preferred size, since no window ever laid the
		// diagram out.
		assertEquals(PPSState.getDiagram().getPreferredSize(), new Dimension(image.getWidth(), image.getHeight()));

		try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
			Sheet sheet = wb.getSheetAt(0);
			// The locked AN0 cell on pin 19 takes the locked colour, while AN1 on pin 20 keeps the
			// unlocked one.
			assertEquals(PPSPinColor.locked, fill(cell(sheet, "AN0", "19")));
			assertEquals(PPSPinColor.unlocked, fill(cell(sheet, "AN1", "20")));
			// PGED1 on pin 21, RB0, is marked "D" as a debug function.
			assertEquals("D", cell(sheet, "PGED1", "21").getStringCellValue());
			assertEquals("RB0", cell(sheet, "Pin Name", "21").getStringCellValue());
		}
	}

	/** The cell in the row named in column B and the column whose pin number is in row 1. */
	private static Cell cell(Sheet sheet, String row, String number) {
		// Row 0 holds the pin numbers as text; column B, index 1, holds the row labels.
		Row numbers = sheet.getRow(0);
		for (Row r : sheet) {
			if (r.getCell(1) != null && r.getCell(1).getStringCellValue().equals(row)) {
				for (Cell c : numbers) {
					if (c.getStringCellValue().equals(number)) {
						return r.getCell(c.getColumnIndex());
					}
				}
			}
		}
		// Returns null when the row or column is missing, so the caller's assertion then fails
		// with an exception.
		return null;
	}

	private static Color fill(Cell cell) {
		byte[] rgb = ((XSSFColor) cell.getCellStyle().getFillForegroundColorColor()).getRGB();
		// getRGB gives signed bytes; masking with 0xff turns each into 0–255 for Color.
		return new Color(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
	}
}
