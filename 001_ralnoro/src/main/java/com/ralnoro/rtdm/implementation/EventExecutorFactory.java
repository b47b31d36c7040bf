/*
 * Builds a new EventExecutor on every getExecutor call. Each one gets a fresh RTDMObjectFactory
 * over the cache from the cache factory, a concurrent executor from its own factory, and the table
 * access manager shared by all of them. The resource-pool sync interval, 10 seconds unless
 * changed, is handed to each new object factory when it is built.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutorFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A factory for Event Executors.
 */
public class EventExecutorFactory implements RTDMExecutorFactory{

	private static final Logger _logger = LogManager.getLogger(EventExecutorFactory.class);

	private final CacheFactory _cacheFactory;
	private final RTDMConcurrentExecutorFactory _rtdmConcurrentExecutorFactory;
	private final TableAccessManager _tableCacheManager;

	/**
	 * Not final and read only in getExecutor, so a new value affects only executors created after
	 * it is set, not existing ones.
	 */
	private long _resourcePoolSyncCheckIntervalInSeconds;

	public EventExecutorFactory(CacheFactory cacheFactory, RTDMConcurrentExecutorFactory rtdmConcurrentExecutorFactory,
			TableAccessManager tableAccessManager) {
		_cacheFactory = cacheFactory;
		_rtdmConcurrentExecutorFactory = rtdmConcurrentExecutorFactory;
		_tableCacheManager = tableAccessManager;
		
		_resourcePoolSyncCheckIntervalInSeconds = 10;
	}
	
	public void setResourcePoolSyncCheckIntervalInSeconds(long value){
		_resourcePoolSyncCheckIntervalInSeconds = value;
	}

	public long getResourcePoolSyncCheckIntervalInSeconds(){
		return _resourcePoolSyncCheckIntervalInSeconds;
	}

	
	/**
	 * Gets a new event executor. an exception is thrown if a fatal error occurs.
	 */
	@Override
	public EventExecutor getExecutor() throws RTDMException {
		// Called on every request; a new RTDMObjectFactory is created for each executor, while
		// whether the cache itself is shared depends on the cache factory.
		Cache cache = _cacheFactory.getCache();
		RTDMObjectFactory objectFactory = new RTDMObjectFactory(cache, _resourcePoolSyncCheckIntervalInSeconds);
		return new EventExecutor(objectFactory, _rtdmConcurrentExecutorFactory.getExecutor(), _tableCacheManager);
	}
}
