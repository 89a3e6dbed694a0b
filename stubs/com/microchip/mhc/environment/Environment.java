// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.environment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host's paths and the variables that file paths may name as $NAME or ${NAME}. */
public class Environment {
    private static final Map<String, String> vars = new HashMap<>();
    private static final Pattern VAR = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");

    public static String harmonyPath() { return vars.get("INSTALL_PATH"); }

    public static String projectConfigurationPath() { return vars.get("PROJECT_CONFIGURATION_PATH"); }

    /** Called by the launcher. */
    public static void setVariable(String name, String value) { vars.put(name, value); }

    /** Replaces each known variable; unknown ones are left as written. */
    public static String expandEnvironmentVars(String text) {
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            m.appendReplacement(sb, Matcher.quoteReplacement(vars.getOrDefault(name, m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
