/*
 * Turns an object of type T into a Mapping, so predicates can read its left or right name.
 */
package com.ralnoro.analytics.ph.common.util;

public abstract class MappingAdaptor<T> {
	public abstract Mapping makeMapping(T amp);
}
