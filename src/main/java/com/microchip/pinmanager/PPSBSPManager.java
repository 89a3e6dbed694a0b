/*
 * Keeps the pin manager's "BSP" module in step with the USE_BSP and BSP_TRIGGER configuration
 * symbols by reading a board's XML pin description. When either symbol changes, symbolChanged
 * finds the XML path by running HConfig.generate and looking for the file tagged with the special
 * token, removes the functions added from any earlier file, and parses the new one. Each valid
 * function element becomes a PPSFunction tied to one pin, registered in the shared PPSState,
 * offered as that pin's lock and given the entry's name as the pin's user name. The functions
 * added are kept in bspFunctions so that removal undoes exactly those changes, after which the pin
 * table is recreated and the state rebuilt.
 */
package com.microchip.pinmanager;

import com.microchip.mhc.environment.Environment;
import com.microchip.mhc.hconfig.FileDesc;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.Symbol;
import com.microchip.mhc.hconfig.SymbolListener;
import com.microchip.mhc.hconfig.ToolParam;
import com.microchip.mhc.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is the core class for BSP support for the pin manager.
 */
public class PPSBSPManager extends SymbolListener {

    String bspName;
    /**
     * Path of the XML file currently loaded, or null when none is loaded; symbolChanged compares
     * against it so that re-selecting the same path does nothing.
     */
    String bspPath;
    /**
     * Set true by addBSPModule and reset to false by removeBSPModule.
     */
    boolean bspLoaded = false;
    /**
     * Functions added from the current file, in parse order; null while no BSP is loaded, which
     * makes removeBSPModule skip its undo loop.
     */
    List<PPSFunction> bspFunctions;

    /**
     * The constructor for the PPSBSPManager.  Registers the symbol listeners
     * for BSP support.
     */
    public PPSBSPManager() {

        //add symbol listeners
        Symbol useBSP = HConfig.getSymbol("USE_BSP");
        Symbol bspTrigger = HConfig.getSymbol("BSP_TRIGGER");
        // Each symbol is listened to only if it exists, and a missing one only logs a warning, so
        // the listener may end up registered for one symbol or none.
        if (useBSP != null) {
            listenToSymbol("USE_BSP");
        } else {
            Log.write("PinMgr", Log.Severity.Warning, "Required BSP support symbol \"USE_BSP\" not found.  Pin table support for BSPs will not be available.");
        }
        if (bspTrigger != null) {
            bspTrigger.setForceUpdate(true);
            listenToSymbol("BSP_TRIGGER");
        } else {
            Log.write("PinMgr", Log.Severity.Warning, "Required BSP support symbol \"BSP_TRIGGER\" not found.  Pin table support for BSPs will not be available.");
        }
    }

    /**
     * Notifies the listener that the symbol has changed
     * @param sym The symbol that was changed
     * @param isLoading Whether the symbol are being loaded during a project load
     */
    public void symbolChanged(Symbol sym, boolean isLoading) {

        // Both symbols are re-read whatever symbol fired, so clearing USE_BSP removes the loaded
        // BSP even when the change came from BSP_TRIGGER.
        boolean load = HConfig.getBooleanSymbolValue("USE_BSP");
        if (load == false) {
            removeBSPModule();
            return;
        }

        // A false trigger leaves any loaded BSP in place; only a true trigger can load or replace
        // one.
        boolean shouldAddModule = HConfig.getBooleanSymbolValue("BSP_TRIGGER");
        if (shouldAddModule) { //need to add module
            try {
                String newBSPPath = getBSPPath();
                //need to remove old module only if paths are different or not set
                if (newBSPPath == null || !newBSPPath.equals(bspPath)) {
                    removeBSPModule();
                    if (newBSPPath != null) { // add new module only if not null
                        bspPath = newBSPPath;
                        addBSPModule(isLoading);
                    }
                }
            } catch (Exception ex) {
                // Any failure while resolving or loading is logged at user level with the full
                // stack trace instead of being passed to the symbol system.
                Log.write("PinMgr", Log.Severity.Error, "An error occured while attempting to add selected BSP package.", Log.Level.USER);
                Log.write("PinMgr", Log.Severity.Error, "Exception stack trace:", Log.Level.USER);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                Log.write("PinMgr", Log.Severity.Error, sw.toString(), Log.Level.USER);
            }

        }
    }

    /**
     * Gets the active BSP path based on the file that contains the special token $BSP_CONFIGURATION_XML
     * @return The active BSP path
     */
    private String getBSPPath() {
        String path = null;

        List<FileDesc> files = new ArrayList<FileDesc>();
        List<FileDesc> templates = new ArrayList<FileDesc>();
        List<FileDesc> libraries = new ArrayList<FileDesc>();
        List<ToolParam> cCompilerParams = new ArrayList<ToolParam>();
        List<ToolParam> cppCompilerParams = new ArrayList<ToolParam>();
        List<ToolParam> assemblerParams = new ArrayList<ToolParam>();
        Map<String, Object> vals = new HashMap<String, Object>();
        // Generation runs into throwaway lists only to learn the file list; the templates,
        // parameters and value map are discarded.
        HConfig.generate(files, templates, libraries, cCompilerParams, cppCompilerParams, assemblerParams, vals);
        for (FileDesc file : files) {
            // The loop does not stop at a match, so if several files carry the token, the last one
            // in the list decides the path.
            if (file.getLogicalPath() != null && file.getLogicalPath().equals("$" + "BSP_CONFIGURATION_XML")) {
                path = Environment.expandEnvironmentVars(file.getPhysicalPath());
            }
        }
        if (path == null) {
            Log.write("PinMgr", Log.Severity.Error, "Could not determine BSP path for selected package.  No file contains special token $" + "BSP_CONFIGURATION_XML");
        }

        return path;
    }

    /**
     * Adds the BSP module to the table based on the BSP path
     */
    private void addBSPModule(boolean isLoading) {

        // The list is created before parsing because _parseNameBSPEntry appends each registered
        // function to it; recreate and rebuild run afterwards so the table shows the new
        // functions.
        bspFunctions = new ArrayList<PPSFunction>();
        parseBSPXml(isLoading);
        PPSState.getTable().recreate();
        PPSState.rebuild();

        bspLoaded = true;
    }

    /**
     * Removes the BSP module from the table
     */
    private void removeBSPModule() {

        // Each BSP function was given exactly one pin in _parseNameBSPEntry, so index 0 is that
        // pin; every registration made there is undone here.
        PPSModule bspModule = PPSState.getModule("BSP");

        if (bspModule != null && bspFunctions != null) {
            for (PPSFunction func : bspFunctions) {
                PPSPin pin = func.getPins().get(0);
                pin.function_names.remove(func.getName());
                pin.functions.remove(func);
                bspModule.functions.remove(func);
                // The pin is unlocked only if this function still holds its lock, leaving any
                // other lock untouched.
                if (pin.getLockFunction() == func) {
                    pin.unlock(true);
                }
                PPSState.removeFunction(func);
                // The user name is cleared only while it still equals the name the BSP gave, so a
                // name the user has since changed is kept.
                if (pin.getUserName().equals(func.getProgrammaticName())) {
                    pin.setUserName("");
                }
            }
            PPSState.getTable().recreate();

            PPSState.rebuild();
        }
        // The fields are reset even when there was no module or nothing to undo.
        bspFunctions = null;
        bspPath = null;
        bspLoaded = false;
    }

    /**
     * Parses the XML file containing the BSP information
     */
    private void parseBSPXml(boolean isLoading) {

        // Without a "BSP" module in PPSState nothing is parsed, so bspFunctions stays empty.
        PPSModule bspModule = PPSState.getModule("BSP");
        if (bspModule == null) {
            return;
        }

        File bsp = new File(bspPath);

        Log.write("PinMgr", Log.Severity.Info, "Parsing BSP file: " + bsp.getAbsoluteFile(), Log.Level.DEBUG);

        // A missing file is only logged at debug level; the caller still recreates the table and
        // marks the BSP loaded.
        if (bsp != null && bsp.exists()) {
            try {

                DocumentBuilder docBuilder = PPSFamilyXmlParser.newDocumentBuilder();
                Document doc = docBuilder.parse(bsp);
                if (doc == null) {
                    Log.write("PinMgr", Log.Severity.Error, "Failed to parse BSP file: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
                    return;
                }

                doc.getDocumentElement().normalize();
                Element root = doc.getDocumentElement();
                if (root == null) {
                    Log.write("PinMgr", Log.Severity.Error, "BSP file has no root node: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
                    return;
                }

                // Only direct children of the root are read; text nodes and elements not named
                // "function" are skipped silently.
                NodeList funcs = root.getChildNodes();
                if (funcs.getLength() == 0) {
                    Log.write("PinMgr", Log.Severity.Error, "BSP file has no function nodes: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
                    return;
                }

                //loop over the names function entries and add them to the BSP module's instance
                for (int i = 0; i < funcs.getLength(); i++) {
                    Node n = funcs.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element el = (Element) n;
                        if (el.getNodeName().equals("function")) {
                            if (el.hasAttribute("name") && el.hasAttribute("pin")) {
                                _parseNameBSPEntry(el, bspModule);
                            } else {
                                // The index counts every child node, whitespace text included, so
                                // with whitespace between elements the first function is reported
                                // as entry 1, not 0.
                                Log.write("PinMgr", Log.Severity.Error, "BSP function entry number \"" + i + "\" missing required name or pin attributes: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
                            }
                        }
                    }
                }

            } catch (ParserConfigurationException | SAXException | IOException pce) {
                Log.write("PinMgr", Log.Severity.Error, "XML Parsing failed for file: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
                Log.write("PinMgr", Log.Severity.Error, "XML Error: " + pce.getMessage(), Log.Level.DEBUG);
            }
        } else {
            Log.write("PinMgr", Log.Severity.Error, "BSP file does not exist: " + bsp.getAbsolutePath(), Log.Level.DEBUG);
        }
    }

    /**
     * Parses a name based entry from the BSP and adds the information to the corresponding pin
     * @param el The element to parse.
     * @param module The module for the entry.
     */
    private void _parseNameBSPEntry(Element el, PPSModule module) {
        // Name choice: with remap, the name is remap and type becomes the description; otherwise
        // the name is type. Example: type="LED", name="LED1" and no remap give name "LED" and
        // programmatic name "LED1".
        PPSFunction func = new PPSFunction();
        if (el.hasAttribute("remap")) {
            func.setName(el.getAttribute("remap"));
            func.setDesc(el.getAttribute("type"));
        } else {
            func.setName(el.getAttribute("type"));
        }

        String userName;
        // parseBSPXml only calls this when name is present, so the fallback to the function name
        // is not reached from there.
        if (el.hasAttribute("name")) {
            userName = el.getAttribute("name");
        } else {
            userName = func.getName();
        }
        func.setProgrammaticName(userName);
        
        // An absent type attribute reads as an empty string from DOM, so the function then takes
        // the user name as its name.
        if (func.getName().isEmpty()) {
            func.setName(userName);
        }
        
        if (el.hasAttribute("direction")) {
            PPSPin.Direction dir = PPSPin.Direction.In;
            // The comparison is case-sensitive: only exactly "out" gives Out, and any other value,
            // "OUT" included, gives In.
            if (el.getAttribute("direction").equals("out")) {
                dir = PPSPin.Direction.Out;
            }
            func.setDefaultDirection(dir);
        } else {
            func.setDefaultDirection(PPSPin.Direction.In);
        }

        if (el.hasAttribute("latch")) {
            boolean lat = false;
            // Only exactly "high" gives a high latch; any other value, or no attribute, gives low.
            if (el.getAttribute("latch").equals("high")) {
                lat = true;
            }
            func.setDefaultLatch(lat ? PPSPin.Latch.High : PPSPin.Latch.Low);
        } else {
            func.setDefaultLatch(PPSPin.Latch.Low);
        }

        if (el.hasAttribute("drain")) {
            boolean dr = false;
            if (el.getAttribute("drain").equals("true")) {
                dr = true;
            }
            func.setDefaultDrain(dr);
        } else {
            func.setDefaultDrain(false);
        }

        if (el.hasAttribute("mode")) {
            // The mode default is true; only exactly "digital" turns it false.
            boolean mode = true;
            if (el.getAttribute("mode").equals("digital")) {
                mode = false;
            }
            func.setDefaultMode(mode);
        } else {
            func.setDefaultMode(true);
        }

        if (el.hasAttribute("cn")) {
            boolean cn = false;
            // As with drain, pullup and pulldown, only the exact string "true" enables the option.
            if (el.getAttribute("cn").equals("true")) {
                cn = true;
            }
            func.setDefaultCN(cn);
        } else {
            func.setDefaultCN(false);
        }

        if (el.hasAttribute("pullup")) {
            boolean pu = false;
            if (el.getAttribute("pullup").equals("true")) {
                pu = true;
            }
            func.setDefaultPullUp(pu);
        } else {
            func.setDefaultPullUp(false);
        }

        if (el.hasAttribute("pulldown")) {
            boolean pd = false;
            if (el.getAttribute("pulldown").equals("true")) {
                pd = true;
            }
            func.setDefaultPullDown(pd);
        } else {
            func.setDefaultPullDown(false);
        }

        // The pin is looked up last, so an entry naming an unknown pin is dropped silently after
        // its defaults are built, and it is never added to bspFunctions.
        PPSPin pin = PPSState.getPin(el.getAttribute("pin"));
        if (pin == null) {
            return;
        }

        // These registrations are the ones removeBSPModule reverses, in the same places: the
        // function's pin, the pin's name and function lists, bspFunctions, the module and
        // PPSState.
        func.addPin(pin);
        pin.function_names.add(func.getName());
        pin.functions.add(func);
        bspFunctions.add(func);
        module.addFunction(func);
        PPSState.addFunction(func);

        // try to lock
        pin.lock(func, false, PPSPin.UNUSED_INSTANCE);
        // The user name is set whether or not the lock attempt took effect.
        pin.setUserName(userName);
    }

    /**
     * Parses a lock based entry from the BSP and adds the information to the corresponding pin
     * @param el The element to parse.
     */
    private void _parseLockBSPEntry(Element el) {
        String functionName = el.getAttribute("function");
        String pinName = el.getAttribute("pin");

        // The pin is checked first, so an entry whose pin and function are both unknown reports
        // only the missing pin.
        PPSPin pin = PPSState.getPin(pinName);
        if (pin == null) {
            Log.write("PinMgr", Log.Severity.Error, "BSP Parse Error - Pin not found: " + pinName);
            return;
        }

        // The lookup only confirms that the function exists; the lock itself is made by name with
        // no instance.
        PPSFunction func = PPSState.getFunction(functionName);
        if (func == null) {
            Log.write("PinMgr", Log.Severity.Error, "BSP Parse Error - Function not found: " + functionName);
            return;
        }

        pin.lock(functionName, false, PPSPin.UNUSED_INSTANCE);
    }
}
