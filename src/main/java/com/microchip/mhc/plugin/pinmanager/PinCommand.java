package com.microchip.mhc.plugin.pinmanager;

import com.microchip.mhc.execute.Execute;
import com.microchip.pinmanager.PPSManager;

import java.util.List;

/**
 * This class is the command line Execute Command for the plugin.
 */
public class PinCommand extends Execute.Command {

    /**
     * Returns the human readable name of this command.
     * @return The name of the command.
     */
    public String getName() {
        return "pin manager";
    }

    /**
     * Returns the command line portion of this command.
     */
    public String getCommand() {
        // Plugin.unload removes the command by this keyword, taken from a new instance, so
        // changing it here changes both sides.
        return "pin";
    }

    /** 
     * Executes the command line with the supplied parameters.
     * @param args The command line parameters to be executed with a command.
     */
    public void exec(List<String> args) {
        // Arguments are ignored; the call is the same one the IDE menu item makes.
        PPSManager.show(true);
    }
}
