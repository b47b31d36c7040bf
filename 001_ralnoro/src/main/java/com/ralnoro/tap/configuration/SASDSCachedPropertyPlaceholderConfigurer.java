/*
 * Puts a cache in front of the parent's configuration loading. The loaded Properties, the url and
 * the internal url are each read from the cache first; on a miss the parent loads them and the
 * result is stored. The cache comes from the CacheFactory on first use, so the factory must be set
 * before any of these methods run.
 */
package com.ralnoro.tap.configuration;

import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.tap.configuration.data.ConfigLoader;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads and utilizes a cache for configuration properties. If a cache is
 * not desired, use {@link SASDSPropertyPlaceholderConfigurer}.
 */
public class SASDSCachedPropertyPlaceholderConfigurer extends SASDSPropertyPlaceholderConfigurer {
	
	private static final Logger _logger = LogManager.getLogger(SASDSCachedPropertyPlaceholderConfigurer.class);
	
	private CacheFactory _cacheFactory;
	private Cache _cache;
	
	public SASDSCachedPropertyPlaceholderConfigurer() {
		super();
	}
	
	public SASDSCachedPropertyPlaceholderConfigurer(ConfigLoader configLoader, CacheFactory cacheFactory) {
		super(configLoader);
		_cacheFactory = cacheFactory;
	}
	
	/**
	 * @return the cacheFactory
	 */
	public CacheFactory getCacheFactory() {
		return _cacheFactory;
	}
	
	/**
	 * @param cacheFactory the cacheFactory to set
	 */
	public void setCacheFactory(CacheFactory cacheFactory) {
		this._cacheFactory = cacheFactory;
	}
	
	public Cache getCache() {
		if (_cache == null) {
			// Fetched once per instance and reused for all later lookups.
			_cache = _cacheFactory.getCache();
		}
		return _cache;
	}
	
	@Override
	protected Properties loadProperties() {
		_logger.trace("Retrieving configured properties from cache.");
		Properties retVal = getCache().getConfiguration();
		// Null marks a miss. When its loader is missing or throws, the parent returns an empty
		// Properties instead of failing, and that empty set is then cached as well.
		if (retVal == null) {
			retVal = super.loadProperties();
			getCache().putConfiguration(retVal);
			_logger.trace("Updated cache with loaded properties: "+retVal.toString());
		}
		_logger.trace("Retrieved configured properties from cache: "+retVal.toString());
		return retVal;
	}
	
	@Override
	public String getUrl() {
		_logger.trace("Retrieving url from cache.");
		String retVal = getCache().getUrl();
		// A null from the parent is still passed to putUrl, and the parent is asked again whenever
		// the cache yields null.
		if (retVal == null) {
			retVal = super.getUrl();
			getCache().putUrl(retVal);
			_logger.trace("Updated cache with url: "+retVal);
		}
		_logger.trace("Retrieved url from cache: "+retVal);
		return retVal;
	}
	
	@Override
	public String getInternalUrl() {
		_logger.trace("Retrieving internal url from cache.");
		String retVal = getCache().getInternalUrl();
		// Follows the same miss-then-store pattern as getUrl, with its own cache slot.
		if (retVal == null) {
			retVal = super.getInternalUrl();
			getCache().putInternalUrl(retVal);
			_logger.trace("Updated cache with internal url: "+retVal);
		}
		_logger.trace("Retrieved internal url from cache: "+retVal);
		return retVal;
	}

}
