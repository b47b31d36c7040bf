/*
 * Region cache over a Map looked up once through JNDI at construction, with region and key
 * flattened into compound keys. Reads go through getTypeSafe, which returns a value as stored when
 * it is an instance of the requested class, and otherwise copies it by a serialization round trip
 * and writes the copy back. Every public method is synchronized on the instance.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebsphereCache extends BackingCacheImpl {
	private static final Logger _logger = LogManager.getLogger(WebsphereCache.class);

	private final String _jndiCacheName;
	private final Map<String, Object> _map;

	public WebsphereCache( final String jndiCacheName ) throws NamingException {
		_jndiCacheName = jndiCacheName;
		_logger.info( "Connecting to Websphere cache with jndi: " + _jndiCacheName );
		InitialContext ic = new InitialContext();

		// A bound object that is not a Map fails here with ClassCastException; a NamingException
		// from the lookup leaves the constructor.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)ic.lookup( _jndiCacheName );
		_map = map;
		_logger.info( "Websphere cache initialized." );
	}


	@SuppressWarnings("unchecked")
	private <T> T getTypeSafe( final Class<T> expectedReturnType, final String compoundKey ) {
		Object retVal = _map.get( compoundKey );
		if( retVal == null ) {
			return null;
		}
		else if( expectedReturnType.isInstance( retVal ) ) {
			return (T)retVal;
		}
		else {
			_logger.warn("Object at "+compoundKey+" not loaded from this class loader. Attempting to recover through serialization.");
			retVal = makeObject( makeBytes(retVal) );
			_map.put(compoundKey, retVal);
			return (T)retVal;
		}
	}

	@Override
	public synchronized <T> T get( final Class<T> expectedReturnType, final String regionName, final String key ) throws RTDMException {
		_logger.trace( "WebsphereCache: Retrieving object at region:"+regionName+" key:"+key );
		return getTypeSafe( expectedReturnType, makeCompoundKey(regionName, key) );
	}

	@Override
	public synchronized <T> Map<String, T> get(Class<T> expectedReturnType, String regionName ) throws RTDMException {
		_logger.trace( "WebsphereCache: Retrieving objects at region:"+regionName );
		Map<String, T> retVal = new HashMap<String, T>();
		// Each matching value passes through getTypeSafe, so one region read may rewrite several
		// entries.
		for( String compoundKey : getCompoundKeysInRegion(_map.keySet(), regionName) ) {
			final T value = getTypeSafe( expectedReturnType, compoundKey );
			final String key = extractKey(regionName, compoundKey);
			retVal.put(key, value);
		}
		return retVal;
	}

	@Override
	public synchronized Collection<String> getKeys( final String regionName ) throws RTDMException {
		_logger.trace( "WebsphereCache: Retrieving keys at region:"+regionName );
		return getKeysInRegion(_map.keySet(), regionName);		
	}

	@Override
	public synchronized <T> void put( final String regionName, final String key, final T value ) throws RTDMException {
		_logger.trace( "WebsphereCache: Saving object at region:"+regionName+" key:"+key );
		_map.put( makeCompoundKey(regionName, key), value );
	}

	@Override
	public synchronized void remove( final String regionName, final String key ) throws RTDMException {
		_logger.trace( "WebsphereCache: Removing object at region:"+regionName+" key:"+key );
		_map.remove( makeCompoundKey(regionName, key ) );
	}
}
