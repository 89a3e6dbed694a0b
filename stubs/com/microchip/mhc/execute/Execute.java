// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.execute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The host's typed commands, run by their keyword. */
public class Execute {
    public static abstract class Command {
        public abstract String getName();
        public abstract String getCommand();
        public abstract void exec(List<String> args);
    }

    private static final Map<String, Command> commands = new LinkedHashMap<>();

    public static void addCommand(Command cmd) { commands.put(cmd.getCommand(), cmd); }

    public static void removeCommand(String keyword) { commands.remove(keyword); }

    /** Runs a typed line: its first word picks the command, the rest are its arguments. */
    public static boolean run(String line) {
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
        Command cmd = commands.get(words.remove(0));
        if (cmd == null) {
            return false;
        }
        cmd.exec(words);
        return true;
    }
}
