/*
 * Shared helpers for the map-based caches: a region and key are flattened into one compound
 * string, a region's entries are found by a prefix test over a full key set, and listing strips
 * that prefix off. Java serialization round trips are offered for subclasses that must copy
 * values, with failures rethrown unchecked.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public abstract class BackingCacheImpl implements BackingCache {
	/*
	 * A compound key is the region name and the key joined by this separator
	 */
	private static final String SEPARATOR = ".";

	/**
	 * Example: region "users", key "42" gives "users.42"; the key itself may contain dots.
	 */
	protected String makeCompoundKey( final String region, final String key ) {
		return region+SEPARATOR+key;
	}

	/**
	 * A region named "a" also matches entries of region "a.b", since "a.b.x" starts with "a.".
	 */
	protected boolean isCompoundKeyInRegion( final String region, final String compoundKey ) {
		return compoundKey.startsWith(region+SEPARATOR);
	}

	/**
	 * Takes everything after the region name and the one-character SEPARATOR, so "users.a.b" in
	 * region "users" yields "a.b"; the +1 must stay in step with SEPARATOR's length.
	 */
	protected String extractKey( final String region, final String compoundKey ) {
		return compoundKey.substring(region.toString().length()+1);
	}

	protected Collection<String> getCompoundKeysInRegion( final Collection<String> compoundKeys, final String region ) {
		Collection<String> retVal = new ArrayList<String>();
		for( String compoundKey : compoundKeys ) {
			if( isCompoundKeyInRegion(region, compoundKey) ) {
				retVal.add( compoundKey );
			}
		}
		return retVal;
	}

	protected Collection<String> getKeysInRegion( final Collection<String> compoundKeys, final String region ) {
		Collection<String> retVal = new ArrayList<String>();
		for( String compoundKey : compoundKeys ) {
			if( isCompoundKeyInRegion(region, compoundKey) ) {
				retVal.add( extractKey(region, compoundKey) );
			}
		}
		return retVal;
	}

	protected Object makeObject( final byte[] bytes ) {
		try
		{
			ObjectInputStream deSerializer = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return deSerializer.readObject();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to deSerialize", e);
		}
	}

	protected byte[] makeBytes( final Object obj ) {
		try
		{
			ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream   serializer       = new ObjectOutputStream(memOutputStream);
			serializer.writeObject(obj);
			serializer.flush();
			return memOutputStream.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to Serialize", e);
		}
	}
}
