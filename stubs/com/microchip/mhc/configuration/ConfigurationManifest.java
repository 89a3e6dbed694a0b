// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.configuration;

/** The manifest of output files of a generation. */
public class ConfigurationManifest {
}
