/*
 * In-memory region cache held in a HashMap owned by each instance, with region and key flattened
 * into compound keys. Values are kept by reference, without serialization, and reads cast them
 * unchecked to the caller's type. Region reads and key listings scan every key and keep those
 * under the region prefix. SimpleBackingCacheFactory creates a new instance per call, so data is
 * shared only among callers holding the same instance, for example through
 * SingletonBackingCacheFactory.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleBackingCache extends BackingCacheImpl {
	private static final Logger _logger = LogManager.getLogger(SimpleBackingCache.class);
	
	private final Map<String, Object> _map = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(Class<T> expectedReturnType, String regionName, String key) throws RTDMException {
		_logger.trace( "SimpleBackingCache: Retrieving object at region:"+regionName+" key:"+key );
		return (T)_map.get( makeCompoundKey(regionName, key) );
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<String, T> get(Class<T> expectedReturnType, String regionName ) throws RTDMException {
		_logger.trace( "SimpleBackingCache: Retrieving objects at region:"+regionName );
		Map<String, T> result = new HashMap<String, T>();
		// Example: with "a.x" and "b.y" stored, region "a" returns {"x": value of "a.x"}.
		for( String compoundKey : getCompoundKeysInRegion(_map.keySet(), regionName) ) {
			final T value = (T)_map.get( compoundKey );
			final String key = extractKey(regionName, compoundKey);
			result.put(key, value);
		}
		return result;
	}

	@Override
	public Collection<String> getKeys( final String regionName ) throws RTDMException {
		_logger.trace( "SimpleBackingCache: Retrieving keys at region:"+regionName );
		return getKeysInRegion(_map.keySet(), regionName);		
	}

	@Override
	public <T> void put( final String regionName, final String key, final T value ) throws RTDMException {
		_logger.trace( "SimpleBackingCache: Saving object at region:"+regionName+" key:"+key );
		// Putting null keeps the key present, so getKeys still lists it while get returns null.
		_map.put( makeCompoundKey(regionName, key), value );
	}

	@Override
	public void remove( final String regionName, final String key ) throws RTDMException {
		_logger.trace( "SimpleBackingCache: Removing object at region:"+regionName+" key:"+key );
		_map.remove( makeCompoundKey(regionName, key ) );
	}
}
