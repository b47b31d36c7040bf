package com.ralnoro.tap.configuration;

import com.ralnoro.rtdm.implementation.cache.CacheFactory;

/**
 * Loads and utilizes a cache for configuration properties. If a cache is
 * not desired, use {@link SASDSConfig}.
 */
public class SASDSCachedConfig extends SASDSConfig {

	/**
	 * Called from the superclass field initializer, before this class's fields are set, so it must
	 * not use instance state.
	 */
	protected SASDSPropertyPlaceholderConfigurer createDelegate() {
		return new SASDSCachedPropertyPlaceholderConfigurer();
	}
	
	/**
	 * The cast holds because createDelegate always returns the cached configurer.
	 */
	public void setCacheFactory(CacheFactory cacheFactory) {
		((SASDSCachedPropertyPlaceholderConfigurer)getDelegate()).setCacheFactory(cacheFactory);
	}

}
