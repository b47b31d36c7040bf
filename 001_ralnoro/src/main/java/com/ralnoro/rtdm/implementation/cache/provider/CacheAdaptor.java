/*
 * Flat key-value store addressed by compound keys; SerializingMapAdaptor implements it over a Map
 * of serialized bytes.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.Set;

public interface CacheAdaptor {
	public <T> T get( final String compoundKey ) throws RTDMException;
	public <T> void put( final String compoundKey, final T value ) throws RTDMException;
	public void remove( final String compoundKey ) throws RTDMException;
	public Set<String> keySet() throws RTDMException;
}
