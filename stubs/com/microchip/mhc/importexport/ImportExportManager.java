// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.importexport;

import java.util.ArrayList;
import java.util.List;

/** The exporters that the host lists in its Export menu. */
public class ImportExportManager {
    public static abstract class ImporterExporter {
        private final String name, description;

        public ImporterExporter(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() { return name; }

        public String getDescription() { return description; }

        public abstract void exec();
    }

    private static final List<ImporterExporter> exporters = new ArrayList<>();

    public static void addExporter(ImporterExporter exporter) { exporters.add(exporter); }

    public static List<ImporterExporter> getExporters() { return exporters; }
}
