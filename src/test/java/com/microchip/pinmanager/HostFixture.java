package com.microchip.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.Launcher;
import com.microchip.mhc.hconfig.HConfig;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

/**
 * Base of the tests: starts the stand-in host on a sample device with the plug-in loaded, runs
 * code on the Swing thread, and stops the host after each test.
 */
public abstract class HostFixture {

	public static final String PPS = "SAMPLE_PPS", NON_PPS = "SAMPLE_GPIO";

	protected static void start(Core.Type type, String device, File config) {
		onEdt(() -> {
			try {
				Launcher.start(type, device, config);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
	}

	/** Runs on the Swing thread and waits, so what it queued has run too once the next call returns. */
	protected static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
			// Work queued by r may queue more (a rebuild, a tree update): let a few rounds run.
			for (int i = 0; i < 10; i++) {
				SwingUtilities.invokeAndWait(() -> {});
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** The value of the pin's BSP_PIN_<n>_<field> symbol. */
	protected static String symbol(PPSPin pin, String field) {
		return HConfig.getStringSymbolValue("BSP_PIN_" + (PPSState.getPinIndex(pin) + 1) + "_" + field);
	}

	/** Every component of a class inside c, depth first. */
	protected static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Runs r and returns what it wrote to the log. */
	protected static String log(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@AfterEach
	void stopHost() {
		onEdt(Launcher::stop);
	}
}
