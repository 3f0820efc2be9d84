package com.taldelin.dralevia.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reading and writing of properties files (backup.properties, trial.properties, ...).
 */
public final class PropertiesUtil {

	private PropertiesUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Reads a properties file.
	 *
	 * @param file the file.
	 * @return its properties; empty if the file does not exist.
	 * @throws IOException if the file exists but cannot be read.
	 */
	public static Properties readProperties(File file) throws IOException {
		final Properties props = new Properties();
		// A missing file reads as an empty set instead of failing, so writeProperty can start a
		// new file from nothing.
		if (!file.exists()) {
			return props;
		}
		final InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			// Closed in finally so that a failing load does not leave the file open.
			in.close();
		}
		return props;
	}

	/**
	 * Writes properties to a file, replacing its content.
	 *
	 * @param file the file.
	 * @param props the properties.
	 * @param create whether a missing file (and its folder) may be created.
	 * @throws IOException if the file is missing and may not be created, or cannot be written.
	 */
	public static void writeProperties(File file, Properties props, boolean create) throws IOException {
		if (!file.exists()) {
			if (!create) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			// The parent is taken from the absolute path, so a bare name such as
			// "backup.properties" still yields its folder instead of null.
			final File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Cannot create folder " + parent);
			}
		}
		final OutputStream out = new FileOutputStream(file);
		try {
			// Even with a null comment, store writes a date comment line first, and the keys come
			// out in hash order rather than in the file's old order.
			props.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads one property of a file.
	 *
	 * @param file the file.
	 * @param key the property's key.
	 * @return its value, or null if the file or the key is missing.
	 * @throws IOException if the file exists but cannot be read.
	 */
	public static Object getProperty(File file, String key) throws IOException {
		return readProperties(file).getProperty(key);
	}

	/**
	 * Sets one property of a file, keeping the others.
	 *
	 * @param file the file.
	 * @param key the property's key.
	 * @param value its new value.
	 * @param create whether a missing file (and its folder) may be created.
	 * @throws IOException if the file cannot be read or written.
	 */
	public static void writeProperty(File file, String key, String value, boolean create) throws IOException {
		// A missing file gives an empty set here, so with create the new file holds only this key.
		final Properties props = readProperties(file);
		props.setProperty(key, value);
		writeProperties(file, props, create);
	}

	/**
	 * Merges two sets of properties.
	 *
	 * @param defaults the base values.
	 * @param overrides values that replace the base values with the same keys.
	 * @return a new set holding both; the arguments are not changed.
	 */
	public static Properties merge(Properties defaults, Properties overrides) {
		final Properties merged = new Properties();
		if (defaults != null) {
			// Overrides are put after the defaults so they win on equal keys; putAll copies only
			// direct entries, not a Properties' own nested defaults.
			merged.putAll(defaults);
		}
		if (overrides != null) {
			merged.putAll(overrides);
		}
		return merged;
	}
}
