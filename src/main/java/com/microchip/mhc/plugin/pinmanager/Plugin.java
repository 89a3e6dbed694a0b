package com.microchip.mhc.plugin.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.execute.Execute;
import com.microchip.mhc.generate.Generate;
import com.microchip.mhc.ui.LaunchMenu;
import com.microchip.pinmanager.PPSManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * This class is the core class of the plugin.  It details the name and 
 * version for the plugin.  It is used for loading and unloading of the plugin.
 */
public class Plugin extends com.microchip.mhc.plugin.Plugin {
    
    /**
     * Kept so unload removes the same instance that load registered.
     */
    PPSGeneratorInterface genIntf;

    /**
     * Returns the name of the plugin.
     * @return The name of the plugin.
     */
    @Override
    public String getName() {
        return "PinManager";
    }

    /**
     * Returns the version of the plugin.
     * @return The version of the plugin.
     */
    public String getVersion() {
        return "2.0.2.0";
    }

    /**
     * Loads the plugin based on its install path.
     * @param pluginPath The file path to the plugin installation directory.
     * @return Whether the plugin was loaded successfully.
     */
    @Override
    public boolean load(String pluginPath) {

        // Created before the generator interface is registered, so no generate event can reach
        // PPSManager before create has run.
        PPSManager.create();

        genIntf = new PPSGeneratorInterface();

        // Registered in every mode, including headless, where preGenerateEvent refreshes the pin
        // tree.
        Generate.addInterface(genIntf);
        
        Core.Type type = Core.getInstance().getType();
        
        
        // Menu item and command exist only in IDE mode; unload checks the same condition before
        // removing them.
        if (type == Core.Type.IDE) {
            
            PPSManager.show(false);

            JMenuItem pin = new JMenuItem("Pin Configuration");
            pin.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    PPSManager.show(true);
                }
            });
            LaunchMenu.addItem(pin);
            
            Execute.addCommand(new PinCommand());
        }
        
        return true;
    }

    /**
     * Unloads the plugin.
     * @return Whether the plugin was unloaded successfully.
     */
    @Override
    public boolean unload() {
       
        Core.Type type = Core.getInstance().getType();
        if ( type == Core.Type.IDE ) {
            // Removal is by label text, so this string must match the one given to the JMenuItem
            // in load.
            LaunchMenu.removeItem("Pin Configuration");
            Execute.removeCommand(new PinCommand().getCommand());
        }
        
        Generate.removeInterface(genIntf);
        
        // Teardown runs in the reverse order of load, with PPSManager destroyed last.
        PPSManager.destroy();
        
        return true;
    }
}
