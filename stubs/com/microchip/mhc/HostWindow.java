// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc;

import com.microchip.mhc.execute.Execute;
import com.microchip.mhc.generate.Generate;
import com.microchip.mhc.hconfig.HConfig;
import com.microchip.mhc.hconfig.Symbol;
import com.microchip.mhc.importexport.ImportExportManager;
import com.microchip.mhc.ui.ContextToolBar;
import com.microchip.mhc.ui.LaunchMenu;
import com.microchip.mhc.ui.UIIntf;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.AbstractTableModel;

/**
 * The stand-in host's window: the Launch, Export and Generate menus, the context toolbar, the
 * tree of symbols (values editable), and a command field that runs typed commands.
 */
class HostWindow {
    static void open(final String device, final File config) {
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = new JFrame("Configurator (stand-in host) - " + device);
            UIIntf.getInstance().setRootWindow(frame);
            JMenuBar bar = new JMenuBar();
            bar.add(LaunchMenu.getMenu());
            final JMenu export = new JMenu("Export");
            export.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    export.removeAll();
                    for (ImportExportManager.ImporterExporter ex : ImportExportManager.getExporters()) {
                        JMenuItem item = new JMenuItem(ex.getName());
                        item.setToolTipText(ex.getDescription());
                        item.addActionListener(a -> ex.exec());
                        export.add(item);
                    }
                }
                public void menuDeselected(MenuEvent e) {}
                public void menuCanceled(MenuEvent e) {}
            });
            bar.add(export);
            JMenu gen = new JMenu("Generate");
            JMenuItem run = new JMenuItem("Generate");
            run.addActionListener(a -> System.out.println("Generate " + (Generate.run() ? "finished" : "halted")));
            gen.add(run);
            bar.add(gen);
            frame.setJMenuBar(bar);
            frame.add(new ContextToolBar(), BorderLayout.NORTH);

            final TreeModel tree = new TreeModel();
            frame.add(new JScrollPane(new JTable(tree)), BorderLayout.CENTER);
            final JTextField command = new JTextField();
            command.setToolTipText("Type a command and press Enter");
            command.addActionListener(a -> {
                if (!Execute.run(command.getText())) {
                    System.out.println("Unknown command: " + command.getText());
                }
                command.setText("");
            });
            frame.add(command, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    Launcher.stop();
                    System.exit(0);
                }
            });
            frame.setSize(600, 520);
            frame.setLocation(1000, 540);
            try {
                Launcher.start(Core.Type.IDE, device, config);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.exit(1);
            }
            HConfig.addRefreshListener(tree::refresh);
            tree.refresh();
            frame.setVisible(true);
        });
    }

    /** The tree of symbols as a table of name and value; a value edited here is set in the tree. */
    static class TreeModel extends AbstractTableModel {
        private List<Symbol> rows = new ArrayList<>();

        void refresh() {
            rows = new ArrayList<>(HConfig.getSymbols());
            fireTableDataChanged();
        }

        public int getRowCount() { return rows.size(); }

        public int getColumnCount() { return 2; }

        public String getColumnName(int c) { return c == 0 ? "Symbol" : "Value"; }

        public Object getValueAt(int r, int c) { return c == 0 ? rows.get(r).getName() : rows.get(r).getStringValue(); }

        public boolean isCellEditable(int r, int c) { return c == 1; }

        public void setValueAt(Object v, int r, int c) {
            HConfig.setSymbolValue(rows.get(r).getName(), String.valueOf(v));
            HConfig.refreshTree();
        }
    }
}
