// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.generate;

/** The host's template processor; only its result type is named by the plug-in. */
public class TemplateProcessor {
    public static class TemplateResult {
    }
}
