package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.cache.provider.BackingCache;
import com.ralnoro.rtdm.implementation.cache.provider.BackingCacheFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.statistics.StatisticsManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each getCache call wraps the backing cache in a new Cache object.
 */
public class CacheFactory {

  private static final Logger _logger = LogManager.getLogger(CacheFactory.class);
  private final BackingCacheFactory _backingCacheFactory;
  private final ResourceFactory _resourceFactory;
  private final ActivityFactory _activityFactory;

  /**
   * Constructs a Cache Factory to get access to the default Cache.
   *
   * @param backingCacheFactory Backing cache provider.
   * @param resourceFactory ResourceFactory to create ExecutableResources from
   * ResourceDefinitions.
   * @param activityFactory ActivityFactory to create ExecutableActivities from
   * ActivityDefinitions.
   */
  public CacheFactory(BackingCacheFactory backingCacheFactory,
          ResourceFactory resourceFactory, ActivityFactory activityFactory) {
    _backingCacheFactory = backingCacheFactory;
    _resourceFactory = resourceFactory;
    _activityFactory = activityFactory;
  }

  /**
   * Gets access to the default Cache object
   *
   * @return Cache object.
   */
  public Cache getCache() throws RTDMException {
    BackingCache backingCache = _backingCacheFactory.getCache();
    // A new StatisticsManager is created per call, so two Cache objects over the same backing
    // cache never share statistics.
    return new Cache(backingCache, _resourceFactory, _activityFactory, new StatisticsManager());
  }
}
