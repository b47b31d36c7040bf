/*
 * Defines the cache operations used across providers: values live under a region name and a key,
 * with single and whole-region reads, key listing, removal and puts.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.Collection;
import java.util.Map;

public interface BackingCache {
	public <T> T get( final Class<T> expectedReturnType, final String regionName, final String key ) throws RTDMException;
	public <T> Map<String, T> get( final Class<T> expectedReturnType, final String regionName ) throws RTDMException;
	public Collection<String> getKeys( String regionName ) throws RTDMException;
	public void remove( final String regionName, final String key ) throws RTDMException;
	public <T> void put( final String regionName, final String key, final T value ) throws RTDMException;
}
