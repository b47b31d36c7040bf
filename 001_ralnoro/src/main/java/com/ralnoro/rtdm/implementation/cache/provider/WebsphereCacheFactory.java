/*
 * Creates a new WebsphereCache for the configured JNDI name on each call; the lookup happens then,
 * and its NamingException is wrapped in an RTDMException naming the JNDI name.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import javax.naming.NamingException;

public class WebsphereCacheFactory implements BackingCacheFactory {
	private final String _jndiCacheName;

	public WebsphereCacheFactory( final String jndiCacheName ) throws NamingException {
		_jndiCacheName = jndiCacheName;
	}

	@Override
	public BackingCache getCache() throws RTDMException {
		try {
			return new WebsphereCache( _jndiCacheName );
		} catch (NamingException e) {
			throw new RTDMException("Could not connect to Websphere cache using jndi: "+_jndiCacheName, e);
		}
	}
}
