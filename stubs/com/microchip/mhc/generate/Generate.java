// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.generate;

import com.microchip.mhc.configuration.ConfigurationManifest;
import com.microchip.mhc.hconfig.FileDesc;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.ToolParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs a generation through the registered interfaces. */
public class Generate {
    private static final List<GenerateInterface> interfaces = new ArrayList<>();

    public static void addInterface(GenerateInterface intf) { interfaces.add(intf); }

    public static void removeInterface(GenerateInterface intf) { interfaces.remove(intf); }

    /**
     * Runs each interface's events in order; returns false when an interface's validation
     * halts the generation.
     */
    public static boolean run() {
        List<FileDesc> files = new ArrayList<>(), templates = new ArrayList<>(), libraries = new ArrayList<>();
        List<ToolParam> cParams = new ArrayList<>(), cppParams = new ArrayList<>(), asmParams = new ArrayList<>();
        Map<String, Object> vals = new HashMap<>();
        List<TemplateProcessor.TemplateResult> results = new ArrayList<>();
        List<GenerateInterface> intfs = new ArrayList<>(interfaces);

        intfs.forEach(GenerateInterface::preGenerateEvent);
        HConfig.generate(files, templates, libraries, cParams, cppParams, asmParams, vals);
        for (GenerateInterface intf : intfs) {
            intf.processDataModel(files, templates, vals);
            intf.preFileValidationEvent(files);
            intf.preTemplateProcessEvent(templates, vals);
            intf.preItemRemovalEvent(new ConfigurationManifest());
        }
        for (GenerateInterface intf : intfs) {
            if (!intf.interfaceValidationEvent()) {
                return false;
            }
        }
        for (GenerateInterface intf : intfs) {
            intf.preItemProcessEvent(files, results, templates, asmParams, cParams, cppParams, libraries);
        }
        intfs.forEach(GenerateInterface::generateFinished);
        for (GenerateInterface intf : intfs) {
            intf.finalProcessing(files, results, files, asmParams, cParams, cppParams, libraries);
        }
        return true;
    }
}
