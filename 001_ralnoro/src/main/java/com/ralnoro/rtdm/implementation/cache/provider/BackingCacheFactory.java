/*
 * Produces a BackingCache; implementations differ in whether calls share data.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

public interface BackingCacheFactory {
	BackingCache getCache() throws RTDMException;
}
