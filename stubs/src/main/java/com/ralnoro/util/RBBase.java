// Stand-in for the maker's platform resource-bundle base: a subclass reads the bundle of the given base name in its
// own package, e.g. com.ralnoro.x.RB with "Resources" reads com.ralnoro.x.Resources.
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RBBase {
	private final String _bundleName;

	protected RBBase(String baseName) {
		_bundleName = getClass().getPackage().getName() + "." + baseName;
	}

	/** Throws MissingResourceException for an unknown key, as ResourceBundle does. */
	protected String _getStringResource(String key) {
		return _getStringResource(key, Locale.getDefault());
	}

	protected String _getStringResource(String key, Locale locale) {
		return ResourceBundle.getBundle(_bundleName, locale, getClass().getClassLoader()).getString(key);
	}

	protected ResourceBundle _getResources() {
		return ResourceBundle.getBundle(_bundleName, Locale.getDefault(), getClass().getClassLoader());
	}
}
