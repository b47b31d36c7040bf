// Stand-in for the maker's platform configuration: the local platform's settings, read from the properties file the
// system property platform.settings names (if any), overlaid by the system properties that start with "platform.".
package com.ralnoro.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class PlatformSettings {
	public static final String FILE_PROPERTY = "platform.settings";

	private PlatformSettings() {
	}

	public static Properties load() {
		Properties settings = new Properties();
		String file = System.getProperty(FILE_PROPERTY);
		if (file != null) {
			try (InputStream in = Files.newInputStream(Paths.get(file))) {
				settings.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read platform settings " + file, e);
			}
		}
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("platform.")) {
				settings.setProperty(key, System.getProperty(key));
			}
		}
		return settings;
	}

	/** The trimmed, non-empty items of a setting split at the separator; empty when unset. */
	public static List<String> list(Properties settings, String key, String separator) {
		List<String> items = new ArrayList<>();
		for (String item : settings.getProperty(key, "").split(separator)) {
			if (!item.isBlank()) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
