// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's tree of configuration symbols. The launcher defines each symbol with its default
 * before the plug-in loads; an undefined symbol reads as null and is not written. A write that
 * changes a value is heard by every change listener and by the symbol's own listeners.
 */
public class HConfig {
    public interface ChangeListener {
        void symbolChanged(Symbol sym);
    }

    public interface ReadListener {
        void onMHCReadStarted();
        void onMHCReadFinished();
    }

    public interface MigrateListener {
        void migrateSymbols(MHCModel model, String version);
    }

    private static final Map<String, Symbol> symbols = new LinkedHashMap<>();
    private static final Map<String, List<SymbolListener>> symbolListeners = new LinkedHashMap<>();
    private static final List<ChangeListener> changeListeners = new ArrayList<>();
    private static final List<ReadListener> readListeners = new ArrayList<>();
    private static final List<MigrateListener> migrateListeners = new ArrayList<>();
    private static final List<FileDesc> files = new ArrayList<>();
    private static final List<Runnable> refreshListeners = new ArrayList<>();
    private static boolean notificationsEnabled = true, treeRefreshEnabled = true, loading = false;

    // ---- the launcher's part: defining the tree, declaring files, reading a saved file ----

    /** Empties the tree and forgets every listener and declared file. */
    public static void clear() {
        symbols.clear();
        symbolListeners.clear();
        changeListeners.clear();
        readListeners.clear();
        migrateListeners.clear();
        files.clear();
        refreshListeners.clear();
        notificationsEnabled = treeRefreshEnabled = true;
        loading = false;
    }

    public static void define(String name, String defaultValue) { symbols.put(name, new Symbol(name, defaultValue)); }

    public static Collection<Symbol> getSymbols() { return symbols.values(); }

    public static void declareFile(FileDesc file) { files.add(file); }

    /** Runs when the tree is refreshed (the host's tree view). */
    public static void addRefreshListener(Runnable r) { refreshListeners.add(r); }

    /**
     * Reads a saved configuration: the migrate listeners get its entries and version first, then
     * the read listeners hear the start, the CONFIG_<symbol> values are applied, and they hear
     * the end. The loading flag is set meanwhile.
     */
    public static void read(File file) throws IOException {
        MHCModel model = new MHCModel(file);
        for (MigrateListener l : new ArrayList<>(migrateListeners)) {
            l.migrateSymbols(model, model.getVersion());
        }
        loading = true;
        try {
            for (ReadListener l : new ArrayList<>(readListeners)) {
                l.onMHCReadStarted();
            }
            for (Map.Entry<String, MHCModel.Entry> e : model.getEntries().entrySet()) {
                if (e.getKey().startsWith("CONFIG_")) {
                    setSymbolValue(e.getKey().substring("CONFIG_".length()), e.getValue().value);
                }
            }
            for (ReadListener l : new ArrayList<>(readListeners)) {
                l.onMHCReadFinished();
            }
        } finally {
            loading = false;
        }
        refreshTreeNow();
    }

    // ---- what the plug-in calls ----

    public static boolean getValid() { return !symbols.isEmpty(); }

    public static Symbol getSymbol(String name) { return symbols.get(name); }

    public static String getStringSymbolValue(String name) {
        Symbol sym = symbols.get(name);
        return sym == null ? null : sym.value;
    }

    public static boolean getBooleanSymbolValue(String name) { return "true".equals(getStringSymbolValue(name)); }

    public static void setSymbolValue(String name, String value) {
        Symbol sym = symbols.get(name);
        if (sym == null || value == null) {
            return;
        }
        boolean changed = !value.equals(sym.value);
        sym.value = value;
        if ((changed || sym.getForceUpdate()) && notificationsEnabled) {
            for (ChangeListener l : new ArrayList<>(changeListeners)) {
                l.symbolChanged(sym);
            }
            for (SymbolListener l : new ArrayList<>(symbolListeners.getOrDefault(name, List.of()))) {
                l.symbolChanged(sym, loading);
            }
        }
    }

    public static void setBooleanSymbolValue(String name, boolean value, boolean refresh) {
        setValue(name, String.valueOf(value), refresh);
    }

    public static void setEnumSymbolValue(String name, String value, boolean refresh) { setValue(name, value, refresh); }

    public static void setHexSymbolValue(String name, int value, boolean refresh) {
        setValue(name, "0x" + Integer.toHexString(value).toUpperCase(), refresh);
    }

    private static void setValue(String name, String value, boolean refresh) {
        setSymbolValue(name, value);
        if (refresh) {
            refreshTree();
        }
    }

    public static void setSymbolForce(String name, boolean force) {
        Symbol sym = symbols.get(name);
        if (sym != null) {
            sym.setForce(force);
        }
    }

    public static void setTreeRefreshEnabled(boolean enabled) { treeRefreshEnabled = enabled; }

    public static boolean getTreeRefreshEnabled() { return treeRefreshEnabled; }

    public static void refreshTree() {
        if (treeRefreshEnabled) {
            refreshTreeNow();
        }
    }

    public static void refreshTreeNow() { new ArrayList<>(refreshListeners).forEach(Runnable::run); }

    public static void setSymbolChangeNotificationsEnabled(boolean enabled) { notificationsEnabled = enabled; }

    public static boolean getMHCLoadingFlag() { return loading; }

    public static void addChangeListener(ChangeListener l) { changeListeners.add(l); }

    public static void removeChangeListener(ChangeListener l) { changeListeners.remove(l); }

    public static void addReadListener(ReadListener l) { readListeners.add(l); }

    public static void removeReadListener(ReadListener l) { readListeners.remove(l); }

    public static void addMigrateListener(MigrateListener l) { migrateListeners.add(l); }

    public static void removeMigrateListener(MigrateListener l) { migrateListeners.remove(l); }

    static void listen(String name, SymbolListener l) {
        List<SymbolListener> ls = symbolListeners.computeIfAbsent(name, k -> new ArrayList<>());
        if (!ls.contains(l)) {
            ls.add(l);
        }
    }

    static void detach(SymbolListener l) { symbolListeners.values().forEach(ls -> ls.remove(l)); }

    /** Lists the files the configuration declares; the stand-in makes no templates or tools. */
    public static void generate(List<FileDesc> files, List<FileDesc> templates, List<FileDesc> libraries,
            List<ToolParam> cParams, List<ToolParam> cppParams, List<ToolParam> asmParams, Map<String, Object> vals) {
        files.addAll(HConfig.files);
    }
}
