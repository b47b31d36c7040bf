/*
 * A single-method contract for anything that returns a collection of found objects of type T.
 */
package com.ralnoro.analytics.ph.common.util;

import java.util.Collection;

public interface ObjectHome<T> {
	public Collection<T> find();
}
