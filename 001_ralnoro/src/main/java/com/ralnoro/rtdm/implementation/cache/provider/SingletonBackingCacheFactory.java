package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

/**
 * Creates the cache once on first use and returns that same instance afterwards.
 */
public class SingletonBackingCacheFactory implements BackingCacheFactory {
	private final BackingCacheFactory _theFactory;
	private volatile BackingCache _theCache;

	public SingletonBackingCacheFactory( final BackingCacheFactory theFactory ) {
		_theFactory = theFactory;
	}
	
	@Override
	public BackingCache getCache() throws RTDMException {
		// The unsynchronized first check skips the lock once the cache exists. The field is
		// volatile.
		if( null == _theCache ) {
			_theCache = _getCache();
		}
		return _theCache;
	}

	/**
	 * Checks again under the lock so only one thread creates the cache.
	 */
	private synchronized BackingCache _getCache() throws RTDMException {
		if( null == _theCache ) {
			_theCache = _theFactory.getCache();
		}
		return _theCache;
	}

}
