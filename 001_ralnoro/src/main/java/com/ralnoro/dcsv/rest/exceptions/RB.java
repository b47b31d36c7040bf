/*
 * Gives static access to the "Resources" bundle through one shared instance, delegating each
 * lookup to the RBBase helpers, optionally for a given locale.
 */
package com.ralnoro.dcsv.rest.exceptions;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
	private static RB rb = new RB();

	public RB() {
		super("Resources");
	}

	public static String getStringResource(String classKey, String subKey) {
		// The two keys are joined with no separator, so "a" and "b" look up the key "ab".
		return rb._getStringResource(classKey + subKey);
	}

	public static String getStringResource(String classKey, String subKey, Locale loc) {
		return rb._getStringResource(classKey + subKey, loc);
	}

	public static String getStringResource(String key) {
		return rb._getStringResource(key);
	}

	public static String getStringResource(String key, Locale loc) {
		return rb._getStringResource(key, loc);
	}

	public static ResourceBundle getResources() {
		return rb._getResources();
	}
}
