package com.ralnoro.analytics.ph.common.session.cache;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The TimeBasedCache wraps an ExpireableCache and expires
 * old objects at a fixed interval.
 * All accesses to the objects are synchronized through
 * this cache. 
 * 
 *
 */
public class TimeBasedCache {

    private static final Logger _logger = LogManager.getLogger(TimeBasedCache.class);

    private final ExpireableCache _cache;
    private final long _cleanupIntervalSeconds;
    private ScheduledExecutorService _scheduler;
    private final Runnable _garbageCollector;

    /**
     * Construct the time based cache from the cache passed in and
     * scheduled at a fixed interval.
     * 
     * This will clean up objects in the cache at a fixed interval.
     * 
     * @param cache The cache to use when expiring the objects.
     * @param cleanupIntervalSeconds the clean up interval in seconds.
     */
    public TimeBasedCache(ExpireableCache cache, long cleanupIntervalSeconds) {

        if (cache==null) {
            throw new NullPointerException("TimeBasedCache(): cache should not be null.");
        }
        if (cleanupIntervalSeconds<1) {
            throw new RDMAssertionException("TimeBasedCache(): cleanupIntervalSeconds must be more than 0.");
        }
        // The interval may not exceed the maximum idle age; with age 60 and interval 30, an idle
        // entry is expired at most about 90 seconds after last use.
        if (cleanupIntervalSeconds>cache.getMaxUnusedAgeSeconds()) {
            throw new RDMAssertionException("TimeBasedCache(): cleanupIntervalSeconds must be less than cache.MaxUnusedAgeSeconds.");
        }
        _cache = cache;
        _cleanupIntervalSeconds = cleanupIntervalSeconds;
        _garbageCollector = new Runnable() {

            @Override
            public void run() {
                // A runtime exception from expireOldObjects is logged and not propagated, because
                // a scheduled task that throws is not run again.
                try {
                    _logger.debug("Expiring old objects.");
                    expireOldObjects();
                } catch (RuntimeException e) {
                    _logger.error("Unexpected error while expiring old objects.", e);
                }
            }
        };
    }

    /**
     * Initialize the garbage collection. This should be called before
     * using any methods which cache an object.
     */
    public synchronized void init() {

        // Stops any earlier scheduler and expires every cached entry, so calling init again starts
        // from an empty cache.
        shutdown();
        _scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first sweep runs one interval after init, not immediately.
        _scheduler.scheduleAtFixedRate(_garbageCollector, _cleanupIntervalSeconds, _cleanupIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Expire cache objects which are too old.
     */
    private synchronized void expireOldObjects() {

        _cache.expireOldObjects();
    }

    /**
     * Shutdown the background thread for the cache
     */
    public synchronized void shutdown() {
        if (_scheduler!=null && !_scheduler.isShutdown()) {
            // Running sweeps are not awaited here, but they need this object's lock, which
            // shutdown already holds.
            _scheduler.shutdown();
        }
        _scheduler = null;
        // Every entry is expired, not only old ones, so objects fetched earlier must not be used
        // after shutdown.
        _cache.expireAll();
    }
    
    /**
     * The only synchronized way in for callers; calling the wrapped ExpireableCache directly
     * bypasses the lock.
     */
    public synchronized Expireable getObject(ExpireableFactory factory, String key) {
        return _cache.getObject(factory, key);
    }

    /**
     * Get the time between clean up intervals, in seconds.
     * 
     * @return The time between clean up intervals, in seconds.
     */
    public long getCleanupIntervalSeconds() {
        return _cleanupIntervalSeconds;
    }
}
