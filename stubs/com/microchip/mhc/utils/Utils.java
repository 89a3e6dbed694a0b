// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.utils;

import com.microchip.mhc.log.Log;

/** Host utilities. The stand-in has no help browser: it logs the help topic asked for. */
public class Utils {
    public static void showHelp(String topic) {
        Log.write("Host", Log.Severity.Info, "Help: " + topic, Log.Level.DEBUG);
    }
}
