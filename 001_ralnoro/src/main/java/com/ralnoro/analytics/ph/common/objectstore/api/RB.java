package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
	/**
	 * A single shared instance backs all the static lookups below.
	 */
	private static RB rb = new RB();

	public RB() {
		super("Resources");
	}

	/**
	 * @param classKey
	 *            class that key belongs to
	 * @param subKey
	 *            sub key to class key to resolve message
	 * @return String actual text entity of message
	 */
	public static String getStringResource(String classKey, String subKey) {
		// Keys are plain concatenations with no separator, so "A" + "B" and "AB" + "" resolve to
		// the same key "AB".
		return rb._getStringResource(classKey + subKey);
	}

	/**
	 * @param classKey
	 *            class that key belongs to
	 * @param subKey
	 *            sub key to class key to resolve message
	 * @param locale
	 *            locale to resolve message in
	 * @return String actual text entity of message
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return rb._getStringResource(classKey + subKey, locale);
	}

	public static String getStringResource(String key) {
		return rb._getStringResource(key);
	}

	public static String getStringResource(String key, Locale locale) {
		return rb._getStringResource(key, locale);
	}

	public static ResourceBundle getResources() {
		return rb._getResources();
	}
}
