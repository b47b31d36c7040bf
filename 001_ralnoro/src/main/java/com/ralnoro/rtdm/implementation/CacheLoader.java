package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.cache.Cache;

/**
 * Loads a working set's contents into a Cache and returns a boolean result.
 */
public interface CacheLoader {
	boolean load(Cache cache, WorkingSet ws) throws RTDMException;
}
