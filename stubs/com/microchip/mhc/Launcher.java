// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc;

import com.microchip.mhc.environment.Environment;
import com.microchip.mhc.generate.Generate;
import com.microchip.mhc.hconfig.FileDesc;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.Symbol;
import com.microchip.mhc.importexport.ImportExportManager;
import com.microchip.mhc.plugin.Plugin;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts the stand-in host: "ide" or "headless", the device, and optionally a saved
 * configuration. It defines the tree for the device, loads the pin manager plug-in, then reads
 * the saved configuration. The host's folder is the system property install.path
 * (stubs/install by default).
 */
public class Launcher {
    private static Plugin plugin;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Launcher ide|headless DEVICE [saved-configuration]");
            System.exit(2);
        }
        Core.Type type = args[0].equalsIgnoreCase("headless") ? Core.Type.Headless : Core.Type.IDE;
        File config = args.length > 2 ? new File(args[2]) : null;
        if (type == Core.Type.IDE) {
            HostWindow.open(args[1], config);
            return;
        }
        start(type, args[1], config);
        Generate.run();
        for (Symbol sym : HConfig.getSymbols()) {
            String name = sym.getName(), val = sym.getStringValue();
            if ((name.startsWith("BSP_PIN_") || name.contains("_PPS_") || name.startsWith("SYS_PORT_")
                    || name.equals("COMPONENT_PACKAGE")) && !val.isEmpty() && !val.equals("false")) {
                System.out.println(name + " = " + val + (sym.getForce() ? " (forced)" : ""));
            }
        }
        stop();
        System.exit(0);
    }

    /** Defines the tree for the device, loads the plug-in, and reads the saved configuration, if any. */
    public static void start(Core.Type type, String device, File config) throws Exception {
        Core.getInstance().setType(type);
        Environment.setVariable("INSTALL_PATH", new File(System.getProperty("install.path", "stubs/install")).getAbsolutePath());
        Environment.setVariable("PROJECT_CONFIGURATION_PATH", System.getProperty("user.dir"));
        HConfig.clear();
        defineTree(device);
        plugin = new com.microchip.mhc.plugin.pinmanager.Plugin();
        plugin.load(Environment.harmonyPath());
        if (config != null) {
            HConfig.read(config);
        }
    }

    /** Unloads the plug-in and empties the host. */
    public static void stop() {
        if (plugin != null) {
            plugin.unload();
            plugin = null;
        }
        ImportExportManager.getExporters().clear();
        HConfig.clear();
    }

    /**
     * The symbols the host defines for a device: one set per pin of the device's pin XML, the
     * PPS slots, the port registers, and what the device's config/DEVICE.properties adds
     * ("file.LOGICAL=PHYSICAL" declares a file).
     */
    private static void defineTree(String device) throws Exception {
        String home = Environment.harmonyPath();
        File pinXml = new File(home + "/utilities/mhc/pin_xml/" + device + ".xml");
        int pins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pinXml)
                .getDocumentElement().getElementsByTagName("pin").getLength();

        HConfig.define("DEVICE", device);
        HConfig.define("COMPONENT_PACKAGE", "");
        HConfig.define("USE_BSP", "false");
        HConfig.define("BSP_TRIGGER", "false");
        for (String reg : new String[] { "ADPCFG", "CNEN", "CNPU" }) {
            HConfig.define("SYS_PORT_" + reg, "0x0");
        }
        for (int n = 1; n <= pins; n++) {
            for (String field : new String[] { "FUNCTION_NAME", "FUNCTION_TYPE", "MODE", "DIR", "LAT", "OD",
                    "CN", "PU", "PD", "PORT_PIN", "PORT_CHANNEL" }) {
                HConfig.define("BSP_PIN_" + n + "_" + field, "");
            }
        }
        for (int i = 0; i < 60; i++) {
            for (String dir : new String[] { "INPUT", "OUTPUT" }) {
                HConfig.define("USE_PPS_" + dir + "_" + i, "false");
                HConfig.define("SYS_PORT_PPS_" + dir + "_FUNCTION_" + i, "");
                HConfig.define("SYS_PORT_PPS_" + dir + "_PIN_" + i, "");
            }
        }
        File extra = new File(home + "/config/" + device + ".properties");
        if (extra.exists()) {
            Properties props = new Properties();
            try (Reader r = new FileReader(extra)) {
                props.load(r);
            }
            for (Map.Entry<Object, Object> e : props.entrySet()) {
                String key = (String) e.getKey(), val = (String) e.getValue();
                if (key.startsWith("file.")) {
                    HConfig.declareFile(new FileDesc(key.substring(5), val));
                } else {
                    HConfig.define(key, val);
                }
            }
        }
    }
}
