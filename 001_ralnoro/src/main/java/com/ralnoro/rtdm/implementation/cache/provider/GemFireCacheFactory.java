/*
 * Builds GemFireCache instances over one adaptor bound to a GemFire region, and records this
 * process in a membership region when constructed. The entry maps the instance id system property,
 * or the host name when it is unset, to the host address. Every cache handed out shares the
 * adaptor and so the same data.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.HostInfo;
import com.ralnoro.rtdm.implementation.cache.provider.gemfire.GemFireCacheAdaptor;

import org.apache.geode.cache.Region;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GemFireCacheFactory implements BackingCacheFactory {
	private static final Logger _logger = LogManager.getLogger(GemFireCacheFactory.class);
	private static final String INSTANCE_ID_KEY = "sas.appserver.instance.id"; 
	private static final String SYSTEM_REGION = "SYSTEM_MEMBERSHIP"; 
	
	private final Region<Object, Object> _region;
	private final GemFireCacheAdaptor _adaptor;

	public GemFireCacheFactory( final Region<Object, Object> region, final GemFireCacheAdaptor adaptor ) {
		_region = region;
		_adaptor = adaptor;
		// Bound before the membership put below, which writes through this adaptor; errors from
		// that put leave the constructor.
		_adaptor.setBacking(_region);

		// add the membership
		final String id = System.getProperty( INSTANCE_ID_KEY );
		final HostInfo hostInfo = new HostInfo();
		BackingCache cache = new GemFireCache(_adaptor);
		if( id == null ) {
			cache.put( SYSTEM_REGION, hostInfo.getHostName(), hostInfo.getHostAddress() );
		}
		else {
			cache.put( SYSTEM_REGION, id, hostInfo.getHostAddress() );
		}
	}

	@Override
	public BackingCache getCache() throws RTDMException {
		return new GemFireCache(_adaptor);
	}
	
	public String getMembers() {
		BackingCache cache = new GemFireCache(_adaptor);
		StringBuilder sb = new StringBuilder();
		// Yields one line per member: the id or host name, " : ", then the host address.
		for( String key : cache.getKeys(SYSTEM_REGION) ) {
			sb.append(key);
			sb.append(" : ");
			sb.append(cache.get(String.class, SYSTEM_REGION, key));
			sb.append('\n');
		}
		return sb.toString();
	}
}
