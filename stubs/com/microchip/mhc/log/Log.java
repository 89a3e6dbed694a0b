// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.log;

/** The host's output log: prints each message with its tag and severity. */
public class Log {
    public enum Severity { Error, Warning, Info }
    public enum Level { USER, DEBUG }

    public static void write(String tag, Severity severity, String text, Level level) {
        System.out.println("[" + tag + "] " + severity + (level == Level.DEBUG ? " (debug)" : "") + ": " + text);
    }

    public static void write(String tag, Severity severity, String text) {
        write(tag, severity, text, Level.USER);
    }

    public static void printException(Exception ex) {
        ex.printStackTrace(System.out);
    }
}
