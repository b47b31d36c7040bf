/*
 * Implements the region cache on a GemFireCacheAdaptor, using one flat store addressed by compound
 * keys for all regions. Single-entry operations build the compound key and delegate. Region reads
 * and key listings pull the adaptor's whole key set and filter it by the region prefix, so their
 * cost grows with the total number of entries. The adaptor is the only state, so several
 * GemFireCache objects over one adaptor see the same data.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.cache.provider.gemfire.GemFireCacheAdaptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GemFireCache extends BackingCacheImpl {
	private static final Logger _logger = LogManager.getLogger(GemFireCache.class);
	
	private final GemFireCacheAdaptor _adaptor;

	
	protected GemFireCache( final GemFireCacheAdaptor adaptor ) {
		_adaptor = adaptor;
	}

	@Override
	public <T> T get(final Class<T> expectedReturnType, final String regionName, final String key) throws RTDMException {
		_logger.trace( "GemFireCache: Retrieving object at region:"+regionName+" key:"+key );
		return _adaptor.get( makeCompoundKey(regionName, key) );
	}

	@Override
	public <T> Map<String, T> get(final Class<T> expectedReturnType, final String regionName ) throws RTDMException {
		_logger.trace( "GemFireCache: Retrieving objects at region:"+regionName );
		Map<String, T> result = new HashMap<String, T>();
		// Example: keys "users.1" and "users.2" in region "users" yield {"1": v1, "2": v2}; the
		// values are not checked against the type argument.
		for( String compoundKey : getCompoundKeysInRegion(_adaptor.keySet(), regionName) ) {
			final T value = _adaptor.get( compoundKey );
			final String key = extractKey(regionName, compoundKey);
			result.put(key, value);
		}	
		return result;
	}

	@Override
	public Collection<String> getKeys( final String regionName ) throws RTDMException {
		_logger.trace( "GemFireCache: Retrieving keys at region:"+regionName );
		return getKeysInRegion(_adaptor.keySet(), regionName);		
	}

	@Override
	public void remove( final String regionName, final String key ) throws RTDMException {
		_logger.trace( "GemFireCache: Removing object at region:"+regionName+" key:"+key );
		_adaptor.remove( makeCompoundKey(regionName, key ) );
	}

	@Override
	public <T> void put( final String regionName, final String key, final T value ) throws RTDMException {
		_logger.trace( "GemFireCache: Saving object at region:"+regionName+" key:"+key );
		_adaptor.put( makeCompoundKey(regionName, key), value );
	}
}
