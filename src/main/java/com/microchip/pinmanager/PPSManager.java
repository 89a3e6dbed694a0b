/*
 * Controls the pin manager's lifecycle through static state: one private instance and three
 * windows. create builds PPS state once a valid configuration exists, then registers an export
 * action in the IDE or rebuilds state at once when headless. In the IDE, show builds and opens the
 * diagram, table and settings windows; hide closes them; destroy also tears down PPSState. show
 * and destroy do nothing until create has stored the instance. printMessageForPriorityPins logs a
 * warning for each locked pin that a higher-priority function would claim.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.environment.Environment;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.importexport.ImportExportManager;
import com.microchip.mhc.log.Log;
import com.microchip.mhc.ui.UIIntf;
import com.microchip.mhc.window.WindowManager;
import com.microchip.pinmanager.diagram.PPSDiagramWindow;
import com.microchip.pinmanager.settings.PPSSettingsWindow;
import com.microchip.pinmanager.table.PPSTableWindow;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The PPSManager is a singleton application state object. It holds some of the
 * state concerning the pin diagram and pin packages.
 * 
 */
public class PPSManager {

	private static PPSDiagramWindow _diagramWindow;
	private static PPSTableWindow _tableWindow;
	private static PPSSettingsWindow _settingsWindow;
	private static PPSManager _instance;

	private PPSManager() {

		try {
			// Create the rest of the Peripheral Pin Select state.
			new PPSState();

			// Only IDE sessions get the export action; headless runs rebuild here because show
			// only rebuilds in IDE mode.
			if (Core.getInstance().getType() == Core.Type.IDE) {
				_createExporter();
			} else if (Core.getInstance().getType() == Core.Type.Headless) {
				PPSState.rebuildNow();
			}			
		} catch (Exception ex) {
			// The failure is logged and swallowed, so the constructor still returns and create
			// still stores the instance.
			Log.write("PinMgr", Log.Severity.Error,
					"Failed to initialize pin manager.  Pin management will be unavailable.", Log.Level.USER);
		}
	}
	
	private static void _createExporter() {
		
		ImportExportManager.addExporter(
			new ImportExportManager.ImporterExporter(
				"MPLAB Harmony Configurator Pin Diagram and Pin Table", 
				"Exports Pin Diagram to PNG file and Pin table to excel sheet.") {
            	// One exporter is created with the registered action and reused by every exec
            	// call.
            	PPSExporter ppsExporter = new PPSExporter();				
				@Override
				public void exec() {
					String defaultName = Environment.projectConfigurationPath() + File.separator + "Pin_config.xlsx";
					final JFileChooser fc = new JFileChooser(defaultName);
					fc.setDialogTitle("Select File Location for Pin Table Excel File");
					File file = new File(defaultName);
					fc.setSelectedFile(file);

					FileFilter ff = new FileFilter() {
						// Directories stay listed so the user can navigate; other entries show
						// only when the path ends with .xlsx, case-sensitively.
						public boolean accept(File path) {
							if (path.isDirectory()) {
								return true;
							}
							String name = path.toString();
							return name.endsWith(".xlsx");
						}

						public String getDescription() {
							return "*.xlsx";
						}
					};

					fc.setFileFilter(ff);

					// Only an approve result continues; cancelling or an error exports nothing.
					int rVal = fc.showOpenDialog(UIIntf.getInstance().getRootWindow());
					if (rVal == JFileChooser.APPROVE_OPTION) {
						file = fc.getSelectedFile();
						String tablePath = file.getAbsolutePath();
						String imagePath = file.getAbsolutePath();
						// Both outputs share one base name: choosing out/pins.xlsx gives
						// out/pins.png, and choosing out/pins gives out/pins.xlsx and
						// out/pins.png.
						if (tablePath.endsWith(".xlsx")) {
							// indexOf finds the first .xlsx, so choosing a.xlsx.xlsx writes the
							// image to a.png.
							imagePath = 
								imagePath.substring(0, tablePath.indexOf(".xlsx"));
							imagePath = imagePath + ".png";
						} else {
							tablePath = tablePath + ".xlsx";
							imagePath = imagePath + ".png";
						}
						ppsExporter.exportPPSDiagram(imagePath);
						ppsExporter.exportPPSTable(tablePath);
					}					
				}
			}
		);
	}
	
	public static void create() {

		// When HConfig.getValid returns false no instance is made, leaving show and destroy as
		// no-ops.
		if (!HConfig.getValid()) {
			return;
		}

		// Repeated calls keep the existing instance, so state is built once per create/destroy
		// cycle.
		if (_instance == null) {
			_instance = new PPSManager();
		}
	}

	public static void destroy() {
		if (_instance == null) {
			return;
		}

		if (_diagramWindow != null) {
			WindowManager.closeWindow(_diagramWindow);
			_diagramWindow = null;
		}
		if (_tableWindow != null) {
			WindowManager.closeWindow(_tableWindow);
			_tableWindow = null;
		}
		if (_settingsWindow != null) {
			WindowManager.closeWindow(_settingsWindow);
			_settingsWindow = null;
		}
		// Windows are closed before the state is destroyed and the instance cleared, so a later
		// create starts from scratch.
		PPSState.destroy();
		_instance = null;
	}

	public static void show(boolean active) {
		if (_instance == null) {
			return;
		}

		if (Core.getInstance().getType() == Core.Type.IDE) {
			// Windows are built only when both diagram and table are absent, after rebuilding
			// state so they show current data.
			if (_diagramWindow == null && _tableWindow == null) {
				PPSState.rebuildNow();
				_diagramWindow = new PPSDiagramWindow();
				_tableWindow = new PPSTableWindow();
				_settingsWindow = new PPSSettingsWindow();
			}

			WindowManager.openWindow(_diagramWindow, WindowManager.ComponentArea.EDITOR);
			WindowManager.openWindow(_settingsWindow, WindowManager.ComponentArea.EDITOR);
			WindowManager.openWindow(_tableWindow, WindowManager.ComponentArea.OUTPUT);

			if (active) {
				WindowManager.focusWindow(_diagramWindow);
				WindowManager.focusWindow(_tableWindow);
			}
		}
	}

	/**
	 * Unlike destroy, hide keeps the instance and PPSState, so the next show rebuilds state and
	 * all three windows.
	 */
	public static void hide() {
		if (_diagramWindow != null) {
			WindowManager.closeWindow(_diagramWindow);
			_diagramWindow = null;
		}
		if (_tableWindow != null) {
			WindowManager.closeWindow(_tableWindow);
			_tableWindow = null;
		}
		if (_settingsWindow != null) {
			WindowManager.closeWindow(_settingsWindow);
			_settingsWindow = null;
		}
	}
	
	/*
	 * Checks locked pins for a higher priority peripheral.
	*/ 
	public static void printMessageForPriorityPins(){
		// Pins without a lock function are skipped; each locked pin with a higher-priority
		// function gets one user warning naming both.
		for (PPSPin pin : PPSState.getPins()) {
			PPSFunction func = pin.getLockFunction();
			if (func == null)
				continue;		
			PPSFunction higher = pin.checkForHigherPriorityPeripheral();
			if (higher != null)
				Log.write("PinMgr", Log.Severity.Warning, "Pin " + pin.getName() + " is assigned to " + func.getName() +
						", but the higher-priority function " + higher.getName() + " would take it.", Log.Level.USER);
		}
	}
}
