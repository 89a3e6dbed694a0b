// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of a saved configuration, one "CONFIG_<symbol>=value" line each, and its
 * "VERSION=..." line. Values are 0x-prefixed hex, y or n, "quoted" text, or plain text.
 */
public class MHCModel {
    public static class Entry {
        public enum Type { Hex, String, Boolean }

        public final Type type;
        final String value;

        Entry(Type type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getHexValue() { return Long.decode(value).intValue(); }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private String version = "";

    public MHCModel(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim(), val = line.substring(eq + 1).trim();
            if (key.equals("VERSION")) {
                version = val;
            } else if (val.matches("0[xX][0-9a-fA-F]+")) {
                addEntry(key, Entry.Type.Hex, val);
            } else if (val.equals("y") || val.equals("n")) {
                addEntry(key, Entry.Type.Boolean, String.valueOf(val.equals("y")));
            } else {
                addEntry(key, Entry.Type.String, val.replaceAll("^\"|\"$", ""));
            }
        }
    }

    public String getVersion() { return version; }

    public Map<String, Entry> getEntries() { return entries; }

    public Entry getEntry(String name) { return entries.get(name); }

    public void addEntry(String name, Entry.Type type, String value) { entries.put(name, new Entry(type, value)); }

    public void removeEntry(String name) { entries.remove(name); }
}
