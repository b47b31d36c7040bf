/*
 * A pair of names, left and right side, that mapping predicates compare against.
 */
package com.ralnoro.analytics.ph.common.util;

public interface Mapping {
	public String getLHSName();
	public String getRHSName();
}
