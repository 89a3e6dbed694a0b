/*
 * Holds the pin manager's device-wide state in static fields (packages, pin groups, modules,
 * ports, pins, functions, package diagram layouts, the diagram and the table), shared by every
 * caller through static methods. The constructor parses the device pin XML, links pins, functions,
 * modules and ports in buildLists, counts pins per package, creates the diagram and table, and
 * registers the instance as an HConfig read, change and migrate listener. During a configuration
 * read, onMHCReadStarted pauses rebuilds and tree writes, migrateSymbols turns old per-port
 * register symbols into per-pin BSP symbols, and onMHCReadFinished restores the package, resets
 * pins, re-locks PPS functions recorded in symbols and rebuilds. Changes to BSP_PIN_ symbols are
 * routed back to their pin. rebuild merges requests into one Swing task, and rebuildNow refreshes
 * pins, diagram, table and non-PPS register symbols, then notifies state listeners.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.environment.Environment;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.MHCModel;
import com.microchip.mhc.hconfig.Symbol;
import com.microchip.mhc.log.Log;
import com.microchip.pinmanager.diagram.PPSDiagram;
import com.microchip.pinmanager.diagram.PPSDiagramLayout;
import com.microchip.pinmanager.table.PPSTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Nearly all state is static, so every method works on the one set of lists the latest constructor
 * call filled; the instance itself serves as the HConfig listener and as the _instance marker that
 * rebuild checks.
 */
public class PPSState implements HConfig.ChangeListener, HConfig.ReadListener, HConfig.MigrateListener {
    /**
     * Read hooks work as a pair: this one switches rebuilds, BSP default values and tree writes
     * off, and onMHCReadFinished switches them back on once the symbols are loaded.
     */
    @Override
    public void onMHCReadStarted() {
        _rebuildEnabled = false;
        // Clearing the pending task makes any RebuildRunnable already queued on the Swing thread
        // return without rebuilding.
        _rebuildRunnable = null;
        // Only the first module named "BSP" is changed; the loop stops at it.
        for(PPSModule module : _modules) {
            if (module.getName().equals("BSP")) {
                module.setDefaultValuesEnabled(false);
                break;
            }
        }
        // PPSPin reads this flag through getTreeWritesEnabled; it stays false until
        // onMHCReadFinished sets it back.
        _treeWritesEnabled = false;
    }

    /**
     * Used for PPS devices: for each pin with a port bit, reads the old per-port register masks
     * (ANSEL, TRIS, LAT, ODC, CNPU, CNPD, CNEN) and adds a per-pin CONFIG_BSP_PIN_<n>_ string
     * entry wherever the pin's bit differs from the default the entry names. Entries that are
     * missing, not hex, or negative are skipped for that register.
     */
    private void migratePPSRegisters(MHCModel model) {
        for(PPSPin pin : _pins) {
            int mask, exp, idx;

            // A negative port_pin means the pin has no bit in any port register, so there is
            // nothing to read for it.
            if (pin.port_pin < 0) {
                continue;
            }

            // BSP symbol numbers are 1-based positions in _pins, so the pin at index 0 gets
            // CONFIG_BSP_PIN_1_ entries; symbolChanged undoes this with the same minus one.
            idx = getPinIndex(pin) + 1;
            // For port_pin 3, exp is 8 (binary 1000), the pin's bit in every port register of its
            // port.
            exp = 1 << pin.port_pin;

            mask = 0;
            // ANSEL acts on a cleared bit: with port_pin 3 and mask 0x00F0, 0x00F0 & 8 is 0, so
            // the pin is recorded as DIGITAL; with mask 0x0008 nothing is added.
            MHCModel.Entry ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_ANSEL");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                // A negative hex value is left alone and adds no entry.
                if (mask >= 0) {
                    if ((mask & exp) == 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_MODE", MHCModel.Entry.Type.String, "DIGITAL");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " mode to Digital.",
                                Log.Level.DEBUG);
                    }
                }
            }

            // TRIS also acts on a cleared bit, which is recorded as direction Out; a set bit adds
            // nothing.
            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_TRIS");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) == 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_DIR", MHCModel.Entry.Type.String, "Out");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " direction to Out.",
                                Log.Level.DEBUG);
                    }
                }
            }

            // From LAT onward the test is reversed: a set bit adds the entry (latch High here), a
            // cleared bit adds nothing.
            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_LAT");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_LAT", MHCModel.Entry.Type.String, "High");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " latch to High.",
                                Log.Level.DEBUG);
                    }
                }
            }

            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_ODC");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_OD", MHCModel.Entry.Type.String, "True");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " drain to True.",
                                Log.Level.DEBUG);
                    }
                }
            }

            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_CNPU");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_PU", MHCModel.Entry.Type.String, "True");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " pullup to True.",
                                Log.Level.DEBUG);
                    }
                }
            }

            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_CNPD");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_PD", MHCModel.Entry.Type.String, "True");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " pulldown to True.",
                                Log.Level.DEBUG);
                    }
                }
            }

            // On PPS devices CN enable is read per port from CONFIG_SYS_PORT_<port>_CNEN, indexed
            // by the port bit, unlike the single CNEN register used in migrateNonPPSRegisters.
            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_CNEN");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                "_CN", MHCModel.Entry.Type.String, "True");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " CN to True.",
                                Log.Level.DEBUG);
                    }
                }
            }
        }
    }

    /**
     * Used for non-PPS devices, where analog mode and change notification are single registers
     * indexed by channel number rather than by port bit; TRIS, LAT and ODC are still read per port
     * by the pin's port bit.
     */
    private void migrateNonPPSRegisters(MHCModel model) {
        for(PPSPin pin : _pins) {
            int mask, exp, idx;

            // Same 1-based numbering as migratePPSRegisters.
            idx = getPinIndex(pin) + 1;

            MHCModel.Entry ent = model.getEntry("CONFIG_SYS_PORT_ADPCFG");
            // Any exception here (no ADPCFG entry, an analog channel that does not parse as an
            // integer) skips this register for the pin only; the empty catch lets the loop
            // continue.
            try {
                exp = Integer.parseInt(pin.getAnalogChannel());
                mask = ent.getHexValue();
                // With analog channel 4, the bit is 1 << 4 = 16; a cleared bit in the ADPCFG mask
                // marks the pin DIGITAL, a set bit adds nothing.
                if ((mask & (1 << exp)) == 0) {
                    model.addEntry("CONFIG_BSP_PIN_" + idx +
                                    "_MODE", MHCModel.Entry.Type.String,
                            "DIGITAL");
                    Log.write("PinMgr", Log.Severity.Info,
                            "Register Migration - Setting pin " + idx + " mode to Digital.",
                            Log.Level.DEBUG);
                }
            } catch (Exception ex) {}

            // CNEN is indexed by the pin's CN channel; a set bit adds CN True, and a missing entry
            // or bad channel falls into the catch.
            ent = model.getEntry("CONFIG_SYS_PORT_CNEN");
            try {
                exp = Integer.parseInt(pin.getCNChannel());
                mask = ent.getHexValue();
                if ((mask & (1 << exp)) != 0) {
                    model.addEntry("CONFIG_BSP_PIN_" + idx +
                                    "_CN", MHCModel.Entry.Type.String,
                            "True");
                    Log.write("PinMgr", Log.Severity.Info,
                            "Register Migration - Setting pin " + idx + " CN to True.",
                            Log.Level.DEBUG);
                }
            } catch (Exception ex) {}

            // CNPU uses the same CN channel bit as CNEN; a set bit adds PU True.
            ent = model.getEntry("CONFIG_SYS_PORT_CNPU");
            try {
                exp = Integer.parseInt(pin.getCNChannel());
                mask = ent.getHexValue();
                if ((mask & (1 << exp)) > 0) {
                    model.addEntry("CONFIG_BSP_PIN_" + idx +
                                    "_PU", MHCModel.Entry.Type.String,
                            "True");
                    Log.write("PinMgr", Log.Severity.Info,
                            "Register Migration - Setting pin " + idx + " PU to True.",
                            Log.Level.DEBUG);
                }
            } catch (Exception ex) {}

            // Pins without a port bit have no port registers to migrate.
            if (pin.port_pin < 0) {
                continue;
            }

            // From here the checks use the port bit, as in migratePPSRegisters, but without ANSEL,
            // CNPU, CNPD or CNEN per port.
            exp = 1 << pin.port_pin;
            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_TRIS");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) == 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                        "_DIR", MHCModel.Entry.Type.String,
                                "Out");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " direction to Out.",
                                Log.Level.DEBUG);
                    }
                }
            }

            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_LAT");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                        "_LAT", MHCModel.Entry.Type.String,
                                "High");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " latch to High.",
                                Log.Level.DEBUG);
                    }
                }
            }

            ent = model.getEntry("CONFIG_SYS_PORT_" + pin.port.name + "_ODC");
            if ((ent != null) && (ent.type == MHCModel.Entry.Type.Hex)) {
                mask = ent.getHexValue();
                if (mask >= 0) {
                    if ((mask & exp) > 0) {
                        model.addEntry("CONFIG_BSP_PIN_" + idx +
                                        "_OD", MHCModel.Entry.Type.String,
                                "True");
                        Log.write("PinMgr", Log.Severity.Info,
                                "Register Migration - Setting pin " + idx + " drain to True.",
                                Log.Level.DEBUG);
                    }
                }
            }

        }
    }

    /**
     * Migration hook: acts only when the version passed in is exactly "2.00", and at most once per
     * constructed PPSState because of symbolsMigrated.
     */
    public void migrateSymbols(MHCModel model, String version) {
        if(!version.equals("2.00")) {
            return;
        }

        // Only the port letters listed here are cleaned up; a symbol for any other letter stays in
        // the model.
        String ports[] = { "A", "B", "C", "D", "E", "F", "G",
                "H", "J", "K" };

        String registers[] = { "ANSEL", "TRIS", "LAT", "ODC", "CNPU", "CNPD",
                "CNEN" };
        String symbolName;

        // The flag is set only after a completed pass, so a second call after success returns
        // here.
        if (symbolsMigrated) {
            return;
        }

        // The per-pin migration must run before the removal loop below, because it reads the very
        // CONFIG_SYS_PORT_ entries that loop deletes.
        if(isPPSDevice()) {
            migratePPSRegisters(model);
        } else {
            migrateNonPPSRegisters(model);
        }

        // For every listed port, each old per-port register symbol and the CONFIG_USE_PORT_ symbol
        // are removed if present, and each removal is logged.
        for (String port : ports) {
            for (String reg : registers) {
                symbolName = "CONFIG_SYS_PORT_" + port + "_" + reg;
                if (model.getEntry(symbolName) != null) {
                    model.removeEntry(symbolName);
                    Log.write("PinMgr", Log.Severity.Info,
                            "Register Migration - Removing symbol: " + symbolName,
                            Log.Level.DEBUG);
                }
            }

            String name = "CONFIG_USE_PORT_" + port;
            if (model.getEntry(name) != null) {
                model.removeEntry(name);
                Log.write("PinMgr", Log.Severity.Info,
                        "Register Migration - Removing symbol: " + name,
                        Log.Level.DEBUG);
            }
        }

        symbolsMigrated = true;
    }

    /**
     * Runs after the symbols are loaded; the PPS assignments stored in them are read first, then
     * package and pins are reset, then those assignments are put back as locks.
     */
    @Override
    public void onMHCReadFinished() {
        // Holds one PPS assignment read from symbols: the pin's shared name and the function name
        // with its direction marker removed.
        class PPSSetting {
            String pinName;
            String ppsValue;
        }

        // Keyed by the "use" symbol name plus instance number, so input i and output i are stored
        // under different keys and never overwrite each other.
        Map<String, PPSSetting> ppsMap = new HashMap<>();
        // First, determine what PPS Input/Output modules are already in use from Symbols
        // This allows us to lock down their functions properly.
        if (isPPSDevice()) {
            // Each instance number can have one input and one output assignment; only those whose
            // "use" boolean symbol is true are recorded.
            for(int i = 0; i < PPSFunction.MaxInstances; ++i) {
                if(HConfig.getBooleanSymbolValue(
                        PPSFunction.UsePPSInput + String.valueOf(i))) {

                    PPSSetting setting = new PPSSetting();

                    // The stored pin value starts with the PPSFunction.InputPin prefix; cutting it
                    // off leaves the shared pin name that getPPSPin matches.
                    setting.pinName = HConfig.getStringSymbolValue(
                            PPSFunction.SysPortPPSInputPin + String.valueOf(i))
                            .substring(PPSFunction.InputPin.length());

                    setting.ppsValue = HConfig.getStringSymbolValue(
                            PPSFunction.SysPortPPSInputFunction + String.valueOf(i))
                            .substring(PPSFunction.InputFunc.length());
                    // Stored function names may carry an "(in)" marker; it is removed and the rest
                    // trimmed here, and added back below only for names matching the SS pattern.
                    setting.ppsValue = setting.ppsValue.replace("(in)",
                            "").trim();

                    ppsMap.put(PPSFunction.UsePPSInput + String.valueOf(i), setting);
                }

                if(HConfig.getBooleanSymbolValue(
                        PPSFunction.UsePPSOutput + String.valueOf(i))) {

                    PPSSetting setting = new PPSSetting();

                    setting.pinName = HConfig.getStringSymbolValue(
                            PPSFunction.SysPortPPSOutputPin + String.valueOf(i))
                            .substring(PPSFunction.OutputPin.length());

                    setting.ppsValue = HConfig.getStringSymbolValue(
                            PPSFunction.SysPortPPSOutputFunction + String.valueOf(i))
                            .substring(PPSFunction.OutputFunc.length());
                    // Same as the input case, with the "(out)" marker.
                    setting.ppsValue = setting.ppsValue.replace("(out)",
                            "").trim();

                    ppsMap.put(PPSFunction.UsePPSOutput + String.valueOf(i), setting);
                }
            }
        }

        // An empty or null package symbol leaves the package chosen in the constructor; setPackage
        // itself ignores names not in the package list.
        String packageName = HConfig.getStringSymbolValue(_packageNameSymbol);
        if (packageName != null && !packageName.isEmpty()) {
            setPackage(packageName, false);
        }

        // Pins are reset before the stored PPS assignments are applied below.
        resetPins();

        _treeWritesEnabled = true;

        // Tree refresh is paused while every pin writes its port info, and turned back on once the
        // loop is done.
        HConfig.setTreeRefreshEnabled(false);
        for (PPSPin pin : _pins) {
            pin.updateTreePortInfo();
        }
        HConfig.setTreeRefreshEnabled(true);

        // Removing before adding keeps this listener from being registered twice.
        HConfig.removeChangeListener(this);
        HConfig.addChangeListener(this);

        if (isPPSDevice()) {
            // A name such as "SS1" matches, so it becomes "SS1 (in)" or "SS1 (out)"; other names
            // are used as stored.
            Pattern inPt = Pattern.compile("^SS[0-9].*");
            Pattern outPt = Pattern.compile("^SS[0-9].*");

            for (int i = 0; i < PPSFunction.MaxInstances; i++) {
                if (ppsMap.containsKey(PPSFunction.UsePPSInput + String.valueOf(i))) {
                    PPSPin pin = getPPSPin(ppsMap.get(PPSFunction.UsePPSInput +
                            String.valueOf(i)).pinName);
                    String str = ppsMap.get(PPSFunction.UsePPSInput + String.valueOf(i)).
                            ppsValue;
                    // A pin that already has a lock function keeps it; the stored assignment is
                    // dropped in that case, as it is when the pin is not found or the name is
                    // empty.
                    if (pin != null && str != null && str.length() > 0 &&
                            pin.getLockFunction() == null) {
                        Matcher m = inPt.matcher(str);
                        if(m.matches()) {
                            str = str + " (in)";
                        }
                        // The instance number i is passed on so the lock keeps the same PPS
                        // instance the symbols used.
                        pin.lock(str, false, i);
                        pin.updateTreeNow();
                    }
                }
                if (ppsMap.containsKey(PPSFunction.UsePPSOutput + String.valueOf(i))) {
                    PPSPin pin = getPPSPin(ppsMap.get(PPSFunction.UsePPSOutput +
                            String.valueOf(i)).pinName);
                    String str = ppsMap.get(PPSFunction.UsePPSOutput + String.valueOf(i))
                            .ppsValue;
                    if (pin != null && str != null && str.length() > 0 &&
                            pin.getLockFunction() == null) {
                        Matcher m = outPt.matcher(str);
                        if(m.matches()) {
                            str = str + " (out)";
                        }
                        pin.lock(str, false, i);
                        pin.updateTreeNow();
                    }
                }
            }
        }

        // Rebuilds were off since onMHCReadStarted; they are re-enabled and one rebuild runs at
        // once instead of being queued.
        _rebuildEnabled = true;
        rebuildNow();

        // BSP default values are turned back on only after the rebuild, so they stay off while the
        // read state is applied.
        for(PPSModule module : _modules) {
            if (module.getName().equals("BSP")) {
                module.setDefaultValuesEnabled(true);
                break;
            }
        }
    }

    /**
     * Swing task queued by rebuild; several rebuild requests share one queued task.
     */
    private static class RebuildRunnable implements Runnable {
        @Override
        public void run() {
            // A null _rebuildRunnable means the request was already served by rebuildNow or
            // cancelled by onMHCReadStarted or destroy, so the task does nothing.
            if (_rebuildRunnable == null) { return; }
            rebuildNow();
        }
    }

    /**
     * Non-null while a rebuild task is waiting on the Swing queue; rebuild uses this to merge
     * requests.
     */
    private static RebuildRunnable _rebuildRunnable = null;

    /**
     * _rebuildEnabled is turned off during a configuration read and while rebuildNow is running,
     * which also stops nested rebuild calls; _treeWritesEnabled is off only during a read.
     */
    private static boolean _rebuildEnabled, _treeWritesEnabled;
    public static boolean getTreeWritesEnabled() { return _treeWritesEnabled; }

    /**
     * PINS or PORTS; setPinOrderMode switches between them and regenerates the ordered pin list.
     */
    public static enum PinOrderMode {
        PINS,
        PORTS
    }

    /**
     * Called after every completed rebuildNow.
     */
    public interface StateChangeListener {
        public void PPSStateChanged();
    }

    /**
     * A set, so a listener is held once; it is created anew by each constructor call, dropping
     * earlier listeners.
     */
    private static Set<StateChangeListener> _stateListeners = null;
    private static PPSState _instance = null;

    /**
     * Reset to true by the constructor; setPPSDevice changes it, and many paths (migration, read
     * finish, rebuildNow) branch on it.
     */
    private static boolean _ppsDevice = true;
    private static boolean _errorState = false;

    /**
     * Symbol that stores the chosen package; setPackage writes it and onMHCReadFinished reads it
     * back.
     */
    private static String _packageNameSymbol = "COMPONENT_PACKAGE";

    /*
    The list of package names for this part
     */
    private static List<String> _packageNames;

    /*
    The list of groups for pin functions
     */
    private static List<PPSGroup> _groups;
    /*
    The list of modules for pin functions
     */
    private static Set<PPSModule> _modules;
    /*
    The list of ports for this part
     */
    private static List<PPSPort> _ports;
    /*
    The list of pins for this part
     */
    private static List<PPSPin> _pins;
    /**
     * Pins that have a number in the current package, sorted by PPSPin.PinComparator; rebuilt by
     * regenerateOrderedPinList whenever the package or order mode changes.
     */
    private static List<PPSPin> _orderedPins;
    /**
     * Kept sorted by buildLists; addFunction and removeFunction keep at most one entry per object.
     */
    private static List<PPSFunction> _functions;

    private static PPSDiagram _diagram;
    /**
     * Keyed by package name; getDiagramLayout() looks up the current package, while
     * getDiagramLayout(String) searches by each layout's own name.
     */
    private static Map<String, PPSDiagramLayout> _diagramLayouts;
    private static PPSTable _table;

    private static String _package;

    /*
    Number of pins in each package
     */
    private static Map<String, Integer> _packagePinCount;

    /**
     * Starts as PINS in the constructor.
     */
    private static PinOrderMode _orderMode;

    /**
     * Resets all static state, then parses the XML; if parsing or buildLists fails, it logs and
     * returns before _instance is set and before any listener is registered, so rebuild later does
     * nothing.
     */
    public PPSState() {
        // Fresh per instance, so migrateSymbols runs again for a newly constructed state.
        symbolsMigrated = false;
        _stateListeners = new HashSet<>();

        _ppsDevice = true;
        _errorState = false;

        _rebuildEnabled = true;
        _treeWritesEnabled = true;
        treeChangeNotificationsEnabled = true;

        _packageNames = new ArrayList<>();
        _groups = new ArrayList<>();
        _modules = new TreeSet<>();
        _ports = new ArrayList<>();
        _pins = new ArrayList<>();
        _functions = new ArrayList<>();
        _diagramLayouts = new HashMap<>();
        _package = null;
        _orderMode = PinOrderMode.PINS;

        // Parsing is expected to fill the package, group, module and pin lists through the static
        // add methods before the steps below use them.
        PPSXmlParser psr = new PPSXmlParser();

        try {
            psr.parse();
        }
        catch (Exception ex) {
            Log.write("PinMgr", Log.Severity.Error,
                    "Failed to parse pin xml for device.  Pin management will not be available.",
                    Log.Level.USER);
            return;
        }

        // The package symbol is forced when it exists; a missing symbol is skipped.
        Symbol packageName = HConfig.getSymbol(_packageNameSymbol);
        if (packageName != null) {
            packageName.setForce(true);
        }
        // The first package in the list becomes the default; _package is null at this point, so
        // setPackage does not return early for equality.
        setPackage(_packageNames.get(0), true);

        try {
            // buildLists must run after parsing, because it links the pins, functions and modules
            // parsing produced.
            buildLists();
        }
        catch (Exception ex) {
            Log.write("PinMgr", Log.Severity.Error,
                    "Failed to build PPS initial state.", Log.Level.DEBUG);
            Log.write("PinMgr", Log.Severity.Error,
                    "Pin management will not be available.", Log.Level.USER);
            Log.printException(ex);

            return;
        }

        // setPackage already regenerated the list, but buildLists changes pin data, so it is built
        // again here.
        regenerateOrderedPinList();

        // Counts, per package name, how many pins have an entry in pin_map; if three pins list
        // package P, the count for P is 3.
        _packagePinCount = new HashMap<>();

        Iterator<PPSPin> itr = _pins.iterator();
        while(itr.hasNext()) {
            PPSPin pin = itr.next();

            Iterator<String> pkgItr = pin.pin_map.keySet().iterator();
            while (pkgItr.hasNext()) {
                String key = pkgItr.next();
                if (!_packagePinCount.containsKey(key)) {
                    _packagePinCount.put(key, 1);
                } else {
                    int val = _packagePinCount.get(key);
                    ++val;
                    _packagePinCount.put(key, val);
                }
            }
        }

        // Diagram and table are built only after the pin lists and counts are complete.
        _diagram = new PPSDiagram();
        _table = new PPSTable();
        new PPSBSPManager();

        // Listeners are registered last, so HConfig events arrive only for a fully built state.
        HConfig.addReadListener(this);
        HConfig.addChangeListener(this);
        HConfig.addMigrateListener(this);

        // rebuild checks _instance, so rebuilds stay off until this point.
        _instance = this;
    }

    /**
     * Tears down the shared state: unregisters the listeners, destroys and clears groups, pins,
     * ports and modules, and drops the diagram, layouts, table and package; _functions,
     * _orderedPins and _packageNames are left as they are.
     */
    public static void destroy() {
        // Cleared before the _instance check so a queued rebuild task is cancelled even when no
        // instance exists.
        _rebuildRunnable = null;

        // Nothing else to undo when no instance finished construction.
        if(_instance == null) { return; }

        HConfig.removeChangeListener(_instance);
        HConfig.removeReadListener(_instance);
        HConfig.removeMigrateListener(_instance);

        if(_groups != null) {
            Iterator<PPSGroup> groupItr = _groups.iterator();
            while(groupItr.hasNext()) {
                PPSGroup grp = groupItr.next();
                grp.destroy();
            }
            _groups.clear();
            _groups = null;
        }

        if(_pins != null) {
            Iterator<PPSPin> pinItr = _pins.iterator();
            while(pinItr.hasNext()) {
                PPSPin pin = pinItr.next();
                pin.destroy();
            }
            _pins.clear();
            _pins = null;
        }

        if(_ports != null) {
            Iterator<PPSPort> portItr = _ports.iterator();
            while(portItr.hasNext()) {
                PPSPort port = portItr.next();
                port.destroy();
            }
            _ports.clear();
            _ports = null;
        }

        if(_modules != null) {
            Iterator<PPSModule> modItr = _modules.iterator();
            while(modItr.hasNext()) {
                PPSModule mod = modItr.next();
                mod.destroy();
            }
            _modules.clear();
            _modules = null;
        }

        if(_diagram != null) {
            _diagram = null;
        }

        if(_diagramLayouts != null) {
            _diagramLayouts.clear();
            _diagramLayouts = null;
        }

        if(_table != null) {
            _table = null;
        }

        // With _instance null, rebuild returns at once from here on.
        _package = null;
        _instance = null;
    }

    /**
     * Checked by symbolChanged; while false, changed BSP pin symbols are not sent back to the
     * pins.
     */
    static private boolean treeChangeNotificationsEnabled;

    static boolean treeNotificationsEnabled() { return treeChangeNotificationsEnabled; }
    static void setTreeNotificationsEnabled(boolean enabled) {
        treeChangeNotificationsEnabled = enabled;
    }

    /*
    Is this a pin mux device?
     */
    public static boolean isPPSDevice() { return _ppsDevice; }
    /**
     * Chooses between the PPS and non-PPS paths in migration, read finish and rebuildNow.
     */
    public static void setPPSDevice(boolean ppsDevice) { _ppsDevice = ppsDevice; }

    /*
    Reset all pin functions to default selections.
     */
    public static void resetPins() {
        // Called at the end of buildLists and in onMHCReadFinished; each pin's own reset decides
        // what its default is.
        Iterator<PPSPin> itr = _pins.iterator();
        while(itr.hasNext()) {
            PPSPin pin = itr.next();
            pin.reset();
        }
    }

    /**
     * Looks up a pin by its shared name, skipping pins that have none; returns the first match or
     * null.
     */
    private PPSPin getPPSPin(String name) {
        Iterator<PPSPin> itr = _pins.iterator();
        while(itr.hasNext()) {
            PPSPin pin = itr.next();

            String ppsName = pin.getSharedName();
            if(ppsName == null) { continue; }

            if(ppsName.equals(name)) {
                return pin;
            }
        }
        return null;
    }

    private static Boolean symbolsMigrated;

    /**
     * Duplicate package names are ignored, so list order is first-seen order and index 0 is the
     * constructor's default.
     */
    public static void addPackage(String pkg) {
        if (!_packageNames.contains(pkg)) {
            _packageNames.add(pkg);
        }
    }

    public static List<String> getPackageList() {
        return _packageNames;
    }

    public static String getPackage() { return _package; }

    /**
     * Changes the current package, re-sorts the pins and ordered list for it, writes the package
     * symbol and asks for a rebuild; unlock is not read in this method.
     */
    public static void setPackage(String id, boolean unlock) {
        // An unknown package, or the one already selected, leaves everything unchanged.
        if (!_packageNames.contains(id) || (_package != null && _package.equals(id))) {
            return;
        }

        String old_package = _package;
        _package = id;

        try {
            // PackageComparator orders pins by their number in the new package; an exception here
            // restores the previous package name.
            Collections.sort(_pins, new PPSPin.PackageComparator());
            regenerateOrderedPinList();
        }
        catch (Exception ex) {
            Log.write("PinMgr", Log.Severity.Error, "Failed to sort pins: " + _package,
                    Log.Level.DEBUG);
            Log.write("PinMgr", Log.Severity.Error,
                    "This likely indicates an error with pin XML data.",
                    Log.Level.DEBUG);
            Log.write("PinMgr", Log.Severity.Error,
                    "Make sure that all pins of package \"" + _package +
                            "\" have defined a number for this package.",
                    Log.Level.DEBUG);
            _package = old_package;
        }

        // The symbol is written even when the call came from onMHCReadFinished with the same value
        // it just read.
        HConfig.setSymbolValue(_packageNameSymbol, id);

        rebuild();
    }

    public static void addGroup(PPSGroup grp) {
        if(grp != null) {
            _groups.add(grp);
        }
    }

    public static List<PPSGroup> getGroups() { return _groups; }

    /**
     * Linear search in the set's sort order; returns the first module with an equal name, or null.
     */
    public static PPSModule getModule(String name) {
        Iterator<PPSModule> modItr = _modules.iterator();
        while(modItr.hasNext()) {
            PPSModule mod = modItr.next();
            if(mod.getName().equals(name)) {
                return mod;
            }
        }
        return null;
    }

    /**
     * _modules is a TreeSet, so a module that compares equal to one already held is not added
     * again.
     */
    public static void addModule(PPSModule mod) {
        if(mod != null) {
            _modules.add(mod);
        }
    }

    public static Set<PPSModule> getModules() { return _modules; }

    /**
     * Returns the first module, in set order, that reports the function; null if none does.
     */
    public static PPSModule getModuleWithFunction(String function) {
        Iterator<PPSModule> modItr = _modules.iterator();
        while(modItr.hasNext()) {
            PPSModule mod = modItr.next();

            if(mod.hasFunction(function)) {
                return mod;
            }
        }

        return null;
    }

    public static void addPort(PPSPort port) {
    }

    /**
     * Linear search by port name; returns null when no port has that name.
     */
    public static PPSPort getPort(String id) {
        Iterator<PPSPort> portItr = _ports.iterator();
        while(portItr.hasNext()) {
            PPSPort port = portItr.next();
            if(port.name.equals(id)) {
                return port;
            }
        }
        return null;
    }

    public static List<PPSPort> getPorts() { return _ports; }

    /**
     * The duplicate check runs only for port pin names such as "RB12"; a duplicate is logged but
     * still added.
     */
    public static void addPin(PPSPin pin) {
        if(pin != null) {
            if (pin.getName().matches("^R[A-Z]+[0-9]+")) {
                Iterator<PPSPin> pinItr = _pins.iterator();
                while (pinItr.hasNext()) {
                    PPSPin cpin = pinItr.next();
                    if (cpin.getName().equals(pin.getName())) {
                        Log.write("PinMgr", Log.Severity.Warning,
                                "Duplicate pin names exist: " + pin.getName() +
                                        " - This likely indicates invalid pin XML data.",
                                Log.Level.DEBUG);
                    }
                }
            }
            _pins.add(pin);
        }
    }

    /**
     * Linear search by name; returns the first match or null.
     */
    public static PPSFunction getFunction(String name) {
        for(int i = 0; i < _functions.size(); ++i) {
            if(_functions.get(i).getName().equals(name)) {
                return _functions.get(i);
            }
        }
        return null;
    }

    public static List<PPSFunction> getFunctions() { return _functions; }

    /**
     * Keeps each function object at most once in the list.
     */
    public static void addFunction(PPSFunction func) {
        if(_functions.contains(func)) { return; }

        _functions.add(func);
    }

    public static void removeFunction(PPSFunction func) {
        if(!_functions.contains(func)) {
            return;
        }

        _functions.remove(func);
    }

    /**
     * Links the parsed data in a fixed order: drop group functions with no module, create ports
     * from pin names, give each pin its functions, attach functions to modules, sort, reorder each
     * module's functions, lock pins with no functions, add custom GPIO types, then reset all pins.
     * Each step relies on the lists the steps before it produced.
     */
    public static void buildLists() {
        // Iterate through all groups and remove functions that do not have
        // modules associated with them.
        Iterator<PPSGroup> grpItr = _groups.iterator();

        // A group function is kept only if some module lists its name; the rest are removed from
        // the group.
        while(grpItr.hasNext()) {
            PPSGroup grp = grpItr.next();

            Iterator<PPSGroup.GroupFunction> funcItr = grp.functions.iterator();
            while(funcItr.hasNext()) {
                PPSGroup.GroupFunction func = funcItr.next();

                boolean found = false;
                Iterator<PPSModule> modItr = _modules.iterator();
                while(modItr.hasNext()) {
                    PPSModule mod = modItr.next();
                    if(mod.hasFunction(func.name)) {
                        found = true;
                        break;
                    }
                }

                if(!found) {
                    funcItr.remove();
                }
            }
        }

        // The PPSPort.None port is added first and then sorted with the letter ports below.
        _ports.add(new PPSPort(PPSPort.None, _pins));

        Iterator<PPSPin> pinItr = _pins.iterator();
        while(pinItr.hasNext()) {
            PPSPin pin = pinItr.next();

            String name = pin.getName();

            // Port names come from pin names with one letter and digits: "RB12" becomes "B12",
            // then "B  ", then "B" after trimming; each letter gets one port.
            if(name.matches("^R[A-Z][0-9]+")) {
                name = name.substring(1).replaceAll("[0-9]", " ").trim();

                PPSPort port = getPort(name);
                if(port == null) {
                    _ports.add(new PPSPort(name, _pins));
                }
            }
        }
        // Sort the ports for ease of use later
        Collections.sort(_ports);

        // Build function lists for each pin, and create PPSFuction objects if
        // they don't already exist
        List<String> ignore = new ArrayList<>();
        // For each pin name from the XML, the function is either a normal module function or, for
        // a pin name such as "RPB3", every function of each group that contains that pin.
        pinItr = _pins.iterator();
        while(pinItr.hasNext()) {
            PPSPin pin = pinItr.next();

            if(pin.port == null) {
                Log.write("PinMgr", Log.Severity.Warning,
                        "Pin has no port: " + pin.getName(),
                        Log.Level.DEBUG);
            }

            boolean found, pps;
            PPSFunction func;
            for(int j = 0; j < pin.function_names.size(); ++j) {
                found = false;
                pps = false;
                String name = pin.function_names.get(j);

                // PPS pin names look like "RP" plus one letter plus digits; they are taken as
                // found without any module check.
                pps = name.matches("^RP[a-zA-Z][0-9]+");

                // A non-PPS name counts only if some module's function_names contains it;
                // otherwise it goes to the ignore list.
                if (!pps) {
                    Iterator<PPSModule> modItr = _modules.iterator();
                    while(modItr.hasNext()) {
                        PPSModule mod = modItr.next();
                        if(mod.function_names.contains(name)) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = true;
                }

                if(found) {
                    if (!pps) {
                        func = getFunction(name);
                        // Functions are shared: an existing PPSFunction with the name is reused,
                        // so a function on several pins is one object that knows all of them.
                        if (func == null) {
                            func = new PPSFunction();
                            func.setName(name);

                            // Change-notification functions named "CN" plus digits are marked as
                            // PPS even though they come through a module.
                            if (name.matches("^CN[0-9]+")) {
                                func.setPPS(true);
                            }

                            _functions.add(func);
                        }
                        pin.functions.add(func);
                        func.addPin(pin);
                    } else {
                        // PPS input/outputs are gathered by looping through all groups
                        // and matching the pin name.
                        for (PPSGroup group : _groups) {
                            // A pin in several groups gets the functions of each of them; new
                            // group functions take the group, direction and PPS flag from the
                            // group entry.
                            if (group.containsPin(name)) {
                                List<PPSGroup.GroupFunction> functions = group.functions;
                                for (PPSGroup.GroupFunction function : functions) {
                                    func = getFunction(function.name);
                                    if (func == null) {
                                        func = new PPSFunction();
                                        func.setName(function.name);
                                        func.setGroup(group);
                                        func.setDirection(function.direction);
                                        func.setPPS(true);

                                        _functions.add(func);
                                    }
                                    pin.functions.add(func);
                                    func.addPin(pin);
                                }
                            }
                        }
                    }
                } else {
                    // Each unmatched name is logged once below, however many pins carry it.
                    if (!ignore.contains(name)) {
                        ignore.add(name);
                    }
                }
            }
        }

        Iterator<String> ignItr = ignore.iterator();
        while(ignItr.hasNext()) {
            String igNm = ignItr.next();

            Log.write("PinMgr", Log.Severity.Warning,
                    "Pin function " + igNm + " has no module.  Ignoring.",
                    Log.Level.DEBUG);
        }

        // Build function lists for each module
        Iterator<PPSFunction> funcItr = _functions.iterator();
        // Functions still without a module are added to the first module, in set order, whose
        // function_names contains them.
        while(funcItr.hasNext()) {
            PPSFunction func = funcItr.next();
            if(func.getModule() == null) {
                Iterator<PPSModule> modItr = _modules.iterator();
                while(modItr.hasNext()) {
                    PPSModule mod = modItr.next();
                    if(mod.function_names.contains(func.getName())) {
                        mod.addFunction(func);
                        break;
                    }
                }
            }
        }

        // A function with no module after that pass is only logged; it stays in the list.
        funcItr = _functions.iterator();
        while(funcItr.hasNext()) {
            PPSFunction func = funcItr.next();

            if(func.getModule() == null) {
                Log.write("PinMgr", Log.Severity.Warning,
                        "Pin function " + func.getName() + " has no module. This shouldn't happen",
                        Log.Level.DEBUG);
            }
        }

        // The sort uses PPSFunction's natural order.
        Collections.sort(_functions);

        // Each non-empty module's functions are reordered to match its function_names; with names
        // [A, B] and functions [B, A, C] the result is [A, B], and C is dropped from the module
        // when old is cleared.
        Iterator<PPSModule> modItr = _modules.iterator();
        while(modItr.hasNext()) {
            PPSModule mod = modItr.next();

            if(mod.functions.isEmpty()) { continue; }

            List<PPSFunction> old = mod.functions;
            mod.functions = new ArrayList<>();

            Iterator<String> nameItr = mod.function_names.iterator();
            while(nameItr.hasNext()) {
                String name = nameItr.next();
                for(int k = 0; k < old.size(); ++k) {
                    if(old.get(k).getName().equals(name)) {
                        mod.functions.add(old.get(k));
                        // Removing the match keeps it from being added twice when a name appears
                        // twice in function_names.
                        old.remove(k);
                        break;
                    }
                }
            }
            old.clear();
        }

        // Lock pins that can not be changed
        pinItr = _pins.iterator();
        while (pinItr.hasNext()) {
            PPSPin pin = pinItr.next();
            // A pin with no usable functions is locked with no function and the unused instance,
            // so it cannot be assigned.
            if (pin.functions.isEmpty()) {
                PPSFunction func = null;
                pin.lock(func, true, PPSPin.UNUSED_INSTANCE);
            }
        }


        // Handle custom functions here - the symbols should already be set
        // from ReadListener event
        String bspCustomTypes = HConfig.getStringSymbolValue("BSP_CUSTOM_TYPES");
        // A missing or non-numeric count makes no custom types.
        int numCustomTypes;
        try {
            numCustomTypes = Integer.parseInt(bspCustomTypes);
        } catch(Exception ex) {
            numCustomTypes = 0;
        }

        // The custom types are attached to the BSP module found here.
        PPSModule bspModule = getModule("BSP");

        for (int i = 0; i < numCustomTypes; ++i) {
            PPSGPIOFunction func = new PPSGPIOFunction();
            func.setName(HConfig.getStringSymbolValue("BSP_CUSTOM_TYPE" +
                    String.valueOf(i)));
            // Default value
            String val = HConfig.getStringSymbolValue("BSP_CUSTOM_MODE" +
                    String.valueOf(i));
            // Only the exact string "DIGITAL" gives a digital default; any other value gives
            // analog mode (true).
            if (val.equals("DIGITAL")) {
                func.setDefaultMode(false);
            } else {
                func.setDefaultMode(true);
            }
            val = HConfig.getStringSymbolValue("BSP_CUSTOM_DIR" +
                    String.valueOf(i));
            // Matches are exact and case-sensitive: only "OUT" gives Out, "HIGH" gives High, and
            // "TRUE" turns on drain, CN, pull-up and pull-down; anything else gives the other
            // choice.
            if (val.equals("OUT")) {
                func.setDefaultDirection(PPSPin.Direction.Out);
            } else {
                func.setDefaultDirection(PPSPin.Direction.In);
            }

            val = HConfig.getStringSymbolValue("BSP_CUSTOM_LAT" +
                    String.valueOf(i));
            if (val.equals("HIGH")) {
                func.setDefaultLatch(PPSPin.Latch.High);
            } else {
                func.setDefaultLatch(PPSPin.Latch.Low);
            }

            val = HConfig.getStringSymbolValue("BSP_CUSTOM_OD" +
                    String.valueOf(i));
            if (val.equals("TRUE")) {
                func.setDefaultDrain(true);
            } else {
                func.setDefaultDrain(false);
            }


            val = HConfig.getStringSymbolValue("BSP_CUSTOM_CN" +
                    String.valueOf(i));
            if (val.equals("TRUE")) {
                func.setDefaultCN(true);
            } else {
                func.setDefaultCN(false);

            }

            val = HConfig.getStringSymbolValue("BSP_CUSTOM_PU" +
                    String.valueOf(i));
            if (val.equals("TRUE")) {
                func.setDefaultPullUp(true);
            } else {
                func.setDefaultPullUp(false);
            }

            val = HConfig.getStringSymbolValue("BSP_CUSTOM_PD" +
                    String.valueOf(i));
            if (val.equals("TRUE")) {
                func.setDefaultPullDown(true);
            } else {
                func.setDefaultPullDown(false);
            }

            // Each custom type joins the BSP module and the shared function list like a parsed
            // function.
            bspModule.addFunction(func);
            addFunction(func);

            // GPIO types are valid only for pins that have some sort
            // of function.
            for (PPSPin pn : _pins) {
                // Pins locked above for having no functions are skipped, because this runs after
                // the lock step and their lists are still empty.
                if (!pn.functions.isEmpty()) {
                    func.addPin(pn);
                    pn.function_names.add(func.getName());
                    pn.functions.add(func);
                }
            }
        }

        // Reset runs last, so each pin starts from its default with the full function list, custom
        // types included.
        resetPins();
    }

    /*
    Get a pin by internal ordering.  This generally shouldn't be used.
     */
    public static PPSPin getPin(int num) {
        // Index into _pins in XML order, not package order; out-of-range values give null.
        if(num < 0 || num >= _pins.size()) { return null; }

        return _pins.get(num);
    }

    /**
     * -1 when the pin is not in the list; the migration code adds one to this to build BSP symbol
     * numbers.
     */
    public static int getPinIndex(PPSPin pin) {
        return _pins.indexOf(pin);
    }

    /**
     * Positions at or past the end of the ordered list give null.
     */
    public static PPSPin getOrderedPin(int num) {
        if (num >= _orderedPins.size()) {
            return null;
        }
        return _orderedPins.get(num);
    }

    public static List<PPSPin> getPins() { return _pins; }

    public static PPSPin getPin(String name) {
        Iterator<PPSPin> pinItr = _pins.iterator();
        while(pinItr.hasNext()) {
            PPSPin pin = pinItr.next();
            if(pin.getName().equals(name)) {
                return pin;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no package has a pin count.
     */
    public static int getMaxPinCount() {
        int max = -1;

        Iterator<String> pkgItr = _packagePinCount.keySet().iterator();
        while(pkgItr.hasNext()) {
            String key = pkgItr.next();
            if (_packagePinCount.get(key) > max) {
                max = _packagePinCount.get(key);
            }
        }
        return max;
    }

    /**
     * Reads the count built in the constructor for the current package.
     */
    public static int getPinCount() {
        return _packagePinCount.get(_package);
    }

    public static int getPinCount(String pkg) {
        return _packagePinCount.get(pkg);
    }

    public static List<PPSPin> getOrderedPins() {
        return _orderedPins;
    }

    /*
    The number of pins in the list
     */
    public static int pinCount() { return _pins.size(); }

    public static void setDiagram(PPSDiagram dg) {
        if(dg != null) {
            _diagram = dg;
        }
    }

    public static PPSDiagram getDiagram() { return _diagram; }

    /**
     * A second layout for the same package replaces the first.
     */
    public static void addDiagramLayout(String pkg, PPSDiagramLayout desc) {
        _diagramLayouts.put(pkg, desc);
    }

    public static PPSDiagramLayout getDiagramLayout(String name) {
        Iterator<PPSDiagramLayout> layItr = _diagramLayouts.values().iterator();
        while(layItr.hasNext()) {
            PPSDiagramLayout layout = layItr.next();
            if(layout.getName().equals(name)) {
                return layout;
            }
        }

        return null;
    }

    /**
     * Layout for the current package, or null if none was added for it.
     */
    public static PPSDiagramLayout getDiagramLayout() {
        return _diagramLayouts.get(_package);
    }

    public static PPSTable getTable() { return _table; }

    /**
     * Works on the ordered list, so pins with no number in the current package are not rebuilt;
     * does nothing before the list exists.
     */
    public static void rebuildPins() {
        if (_orderedPins == null) {
            return;
        }
        Iterator<PPSPin> pinItr = _orderedPins.iterator();
        while(pinItr.hasNext()) {
            PPSPin pin = pinItr.next();
            pin.rebuild();
        }
    }

    /**
     * For non-PPS devices, rebuilds the analog, CN-enable and pull-up register values from the
     * pins and writes them as hex symbols: a pin with analog channel 5 adds 1 << 5 = 32 to the
     * ADPCFG mask.
     */
    private static void rebuildNonPPS() {
        int adpcfg_mask = 0;
        int cnen_mask = 0;
        int cnpu_mask = 0;

        Iterator<PPSPin> pinItr = _orderedPins.iterator();
        while(pinItr.hasNext()) {
            PPSPin pin = pinItr.next();
            // A channel that does not parse leaves that pin out of the mask.
            if (pin.getAnalog()) {
                try {
                    int channel = Integer.parseInt(pin.getAnalogChannel());
                    adpcfg_mask += (1 << channel);
                } catch (Exception ex) {
                }
            }

            // CN enable and pull-up share the pin's CN channel, so both bits land at the same
            // position in their masks.
            if (pin.getCNFunction() != null) {
                try {
                    int channel = Integer.parseInt(pin.getCNChannel());
                    if (pin.getChangeNotification()) {
                        cnen_mask += (1 << channel);
                    }
                    if (pin.getPullUp()) {
                        cnpu_mask += (1 << channel);
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Change notifications stay off while the three values are written and the tree refreshed,
        // and are turned back on at the end.
        HConfig.setSymbolChangeNotificationsEnabled(false);

        HConfig.setSymbolForce("SYS_PORT_ADPCFG", true);
        HConfig.setSymbolForce("SYS_PORT_CNEN", true);
        HConfig.setSymbolForce("SYS_PORT_CNPU", true);

        HConfig.setHexSymbolValue("SYS_PORT_ADPCFG", adpcfg_mask, false);
        HConfig.setHexSymbolValue("SYS_PORT_CNEN", cnen_mask, false);
        HConfig.setHexSymbolValue("SYS_PORT_CNPU", cnpu_mask, false);

        HConfig.refreshTree();

        HConfig.setSymbolChangeNotificationsEnabled(true);
    }

    /*
    Schedule a rebuild of the on-screen components on the Swing event
    thread.  Requests made while one is already pending are merged.
     */
    public static void rebuild() {
        // Headless runs never queue a rebuild, since nothing is drawn.
        if (Core.getInstance().getType() == Core.Type.Headless) {
            return;
        }

        if(_instance == null) { return; }
        if(!_rebuildEnabled) { return; };

        // A task is already queued, and it will pick up this change too, so no second one is
        // added.
        if (_rebuildRunnable != null) {
            return;
        }

        _rebuildRunnable = new RebuildRunnable();
        SwingUtilities.invokeLater(_rebuildRunnable);
    }

    /**
     * Runs the rebuild at once on the calling thread and cancels any queued task, so that task
     * finds _rebuildRunnable null and does nothing.
     */
    public static void rebuildNow() {
        if (_rebuildRunnable != null) {
            _rebuildRunnable = null;
        }

        if (!_rebuildEnabled) {
            return;
        }

        // Turning the flag off during the rebuild makes any rebuild or rebuildNow called by the
        // pins, diagram or table return at once.
        _rebuildEnabled = false;
        rebuildPins();

        if(_diagram != null) {
            _diagram.rebuild();
        }

        if(_table != null) {
            _table.rebuild();
        }

        // Register symbols are recomputed only for non-PPS devices, after the pins have been
        // rebuilt.
        if(!isPPSDevice()) {
            rebuildNonPPS();
        }

        repaint();
        // Re-enabled before listeners are notified, so a listener may request another rebuild.
        _rebuildEnabled = true;

        _notifyStateChanged();
    }

    /*
    Repaint the images on the pin table and diagram
     */
    public static void repaint() {
        if(_diagram != null) {
            _diagram.repaint();
        }

        if(_table != null) {
            _table.repaint();
        }
    }

    /**
     * Maps a changed BSP pin symbol back to its pin: "BSP_PIN_12_MODE" gives "12_MODE", then "12",
     * then index 11, and the pin at _pins index 11 reloads from the tree.
     */
    public void symbolChanged(Symbol sym) {
        // PPSPin can turn these notifications off through setTreeNotificationsEnabled.
        if (!treeChangeNotificationsEnabled) {
            return;
        }
        String prefix = "BSP_PIN_";

        // Symbols without the BSP_PIN_ prefix belong to other parts of the configuration and are
        // ignored.
        if (!sym.getName().startsWith(prefix)) {
            return;
        }

        /* a BSP symbol related to a pin has changed, figure out which pin it
         * belongs to.
         */
        String symName = sym.getName();
        String pinNumber = symName.substring(prefix.length());
        pinNumber = pinNumber.substring(0, pinNumber.indexOf("_"));

        // Minus one undoes the 1-based numbering used when the symbols were named.
        int idx = Integer.valueOf(pinNumber) - 1;

        PPSPin pin = getPin(idx);
        // A number beyond the pin list gives null from getPin and is ignored.
        if (pin == null) {
            return;
        }

        sym.getStringValue();

        pin.updateFromTree();
    }

    /**
     * Every pin reloads from the tree and writes back with tree refresh paused, then one refresh
     * runs at once for the whole batch.
     */
    public static void updateTree() {
        HConfig.setTreeRefreshEnabled(false);

        for (PPSPin pin : getPins()) {
            pin._updateFromTree();
            pin.updateTreeNow();
        }
        HConfig.setTreeRefreshEnabled(true);
        HConfig.refreshTreeNow();
    }

    public static PinOrderMode getPinOrderMode() { return _orderMode; }
    /**
     * Selecting the current mode does nothing; otherwise the table is told to show all, the
     * ordered list is rebuilt and a rebuild is queued.
     */
    public static void setPinOrderMode(PinOrderMode mode) {
        if(_orderMode == mode) { return; }

        _orderMode = mode;
        // Needs the table, which the constructor creates.
        _table.showAll();

        regenerateOrderedPinList();
        rebuild();
    }

    /**
     * Builds the ordered list from a copy, so removing and sorting here leave _pins and its
     * indexes unchanged.
     */
    private static void regenerateOrderedPinList() {
        _orderedPins = new ArrayList<>(_pins);

        // Remove pins not used in the package layout
        Iterator<PPSPin> pinItr = _orderedPins.iterator();
        while (pinItr.hasNext()) {
            PPSPin pin = pinItr.next();
            // A pin with no number has no place in the current package and is left out of the
            // diagram and table.
            if (pin.number() == null) {
                pinItr.remove();
            }
        }

        // PinComparator decides the final order; the order mode and package are expected to inform
        // it.
        Collections.sort(_orderedPins, new PPSPin.PinComparator());
    }

    /**
     * Adding a listener twice has no effect.
     */
    public static void addListener(StateChangeListener l) {
        if(!_stateListeners.contains(l)) {
            _stateListeners.add(l);
        }
    }

    public static void removeListener(StateChangeListener l) {
        if(_stateListeners.contains(l)) {
            _stateListeners.remove(l);
        }
    }

    /**
     * Called at the end of rebuildNow, on whatever thread ran it.
     */
    private static void _notifyStateChanged() {
        for(StateChangeListener l : _stateListeners) {
            l.PPSStateChanged();
        }
    }

    /**
     * Built from the Harmony path with the platform separator and ending in a separator, so a file
     * name can be appended directly.
     */
    public static String getXMLPath() {
        return Environment.harmonyPath() + File.separator + "utilities" +
                File.separator + "mhc" + File.separator + "pin_xml" +
                File.separator;
    }
}
