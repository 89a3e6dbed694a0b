// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.hconfig;

/** A parameter handed to a tool's makefile segment. */
public class ToolParam {
}
