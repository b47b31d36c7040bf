/*
 * Hands out a fresh, empty SimpleBackingCache on every call, so calls share no data.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

public class SimpleBackingCacheFactory implements BackingCacheFactory {

	@Override
	public BackingCache getCache() throws RTDMException {
		return new SimpleBackingCache();
	}
}
