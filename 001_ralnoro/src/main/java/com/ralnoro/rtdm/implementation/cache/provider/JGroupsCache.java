/*
 * Region cache over a Map supplied at construction, with region and key flattened into compound
 * keys of that one map. Values are stored and returned as given, without serialization, and reads
 * use unchecked casts, so the type argument is not checked. Region reads and key listings scan the
 * map's full key set and keep the keys under the region prefix. getMap gives a snapshot of the raw
 * compound-keyed contents.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JGroupsCache extends BackingCacheImpl {
	private static final Logger _logger = LogManager.getLogger(JGroupsCache.class);
	
	private final Map<String, Object> _map;

	protected JGroupsCache( final Map<String, Object> map ) {
		_map = map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(Class<T> expectedReturnType, String regionName, String key) throws RTDMException {
		_logger.trace( "JGroupsCache: Retrieving object at region:"+regionName+" key:"+key );
		// A compound key with no entry yields null.
		return (T)_map.get( makeCompoundKey(regionName, key) );
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<String, T> get(Class<T> expectedReturnType, String regionName ) throws RTDMException {
		_logger.trace( "JGroupsCache: Retrieving objects at region:"+regionName );
		Map<String, T> result = new HashMap<String, T>();
		for( String compoundKey : getCompoundKeysInRegion(_map.keySet(), regionName) ) {
			final T value = (T)_map.get( compoundKey );
			final String key = extractKey(regionName, compoundKey);
			result.put(key, value);
		}
		return result;
	}

	@Override
	public Collection<String> getKeys( final String regionName ) throws RTDMException {
		_logger.trace( "JGroupsCache: Retrieving keys at region:"+regionName );
		return getKeysInRegion(_map.keySet(), regionName);		
	}

	@Override
	public <T> void put( final String regionName, final String key, final T value ) throws RTDMException {
		_logger.trace( "JGroupsCache: Saving object at region:"+regionName+" key:"+key );
		_map.put( makeCompoundKey(regionName, key), value );
	}

	@Override
	public void remove( final String regionName, final String key ) throws RTDMException {
		_logger.trace( "JGroupsCache: Removing object at region:"+regionName+" key:"+key );
		_map.remove( makeCompoundKey(regionName, key ) );
	}
	
	/**
	 * Shallow copy into a new HashMap: later cache changes do not show in it and edits to it do
	 * not reach the cache, but its values are the same objects.
	 */
	public Map<String, Object> getMap() {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.putAll(_map);
		return result;
	}
}
