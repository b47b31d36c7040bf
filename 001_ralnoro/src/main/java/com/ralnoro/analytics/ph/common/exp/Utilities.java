package com.ralnoro.analytics.ph.common.exp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Small helpers of the expression compiler.
 */
final class Utilities {

	private Utilities() {
	}

	/** Adds value to the collection kept under key, creating the collection on first use. */
	static void multiValueMapAdd(Map<String, Collection<Integer>> map, String key, Integer value) {
		// The collection is a list, so a value added twice is kept twice, in the order added.
		map.computeIfAbsent(key, k -> new ArrayList<Integer>()).add(value);
	}
}
