/*
 * Wraps a TAPJGroupsCacheFactory built from multicast settings and a group name, turning each map
 * it provides into a JGroupsCache; term passes shutdown on to it.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.cache.provider.jgroups.TAPJGroupsCacheFactory;

import org.w3c.dom.Element;

public class JGroupsCacheFactory implements BackingCacheFactory {
	private final TAPJGroupsCacheFactory<String, Object> _factory;
		
	public JGroupsCacheFactory( final String multicastAddress, final int multicastPort, 
										final String multicastAuthenticationToken, final String groupName )  {		
		// The port handed on is one above the one given, e.g. 7800 becomes 7801.
		_factory = new TAPJGroupsCacheFactory<String, Object>(multicastAddress, multicastPort+1, 
																			multicastAuthenticationToken,
																			groupName);
	}

	@Override
	public BackingCache getCache() throws RTDMException {
		try {
			return new JGroupsCache( _factory.getCache() );
		} catch (Exception e) {
			// Any exception, checked or not, becomes an RTDMException.
			throw new RTDMException("Could not instantiate JGroups Cache", e);
		}
	}

	public Element getConfiguration() {
		return _factory.getConfiguration();
	}

	public void term() {
		if( _factory != null ) {
			_factory.term();
		}
	}
}
