package com.ralnoro.analytics.ph.common.session.cache;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class maps keys to expireable objects. This map
 * cleans itself up as necessary.
 * 
 *
 */
public class ExpireableCache {

    /**
     * Not synchronized; concurrent callers must serialize access, as TimeBasedCache does with its
     * own lock.
     */
    private static final Logger _logger = LogManager.getLogger(ExpireableCache.class);

    private final Map<String, Expireable> _cache = new HashMap<String, Expireable>();
    private final long _maxUnusedAgeSeconds;

    /**
     * Create the expireable cache object, making sure the 
     * maxUnusedAgeSeconds is positive. 
     * 
     */
    public ExpireableCache(long maxUnusedAgeSeconds) {
        // Zero or negative ages are rejected, because they would make every entry too old on the
        // first sweep.
        if (maxUnusedAgeSeconds < 1) {
            throw new RDMAssertionException("ExpireableCache(): maxUnusedAgeSeconds must be > 0. Got:" + maxUnusedAgeSeconds);
        }
        _maxUnusedAgeSeconds = maxUnusedAgeSeconds;
    }

    /**
     * Gets an expireable object from the cashe if it has it cached,
     * otherwise it adds it to the cache.
     * 
     * @param factory The factory used to create the expireable if
     *          the cashe does not have it.
     * @param key The string key used to locate the Expireable 
     *         object within the cache.
     * @return The expireable from the cache.
     */
    public Expireable getObject(ExpireableFactory factory, String key) {

        Expireable e;
        _logger.trace("Getting object for key: " + key);
        // A null value stored by the factory would pass this check and then fail at touch below.
        if (_cache.containsKey(key)) {
            e = _cache.get(key);
            _logger.trace("Got object for key: " + key);
        } else {    // Add it to the cache
            // The factory runs only on a miss, so each key is created at most once while it stays
            // cached.
            e = factory.getObject(key);
            _logger.trace("Created object: " + key);
            _cache.put(key, e);
        }
        // Both hits and new entries are touched, which resets their idle time on every lookup.
        return e.touch();   // Set the time that this was used.
    }

    /**
     * Removes an expireable from this cache. But does not expire it.
     * It expects the caller to have previously done so.
     * 
     * @param expireableToClear The expireable to remove from the cache.
     * @return true if the expireable was found in this cache.
     */
    public boolean clearObject(Expireable expireableToClear) {

        boolean foundIt = false;
        Object key = expireableToClear.getKey();
        // Matches by key only, so a different object with the same key is removed too.
        if (_cache.containsKey(key)) {
            foundIt = true;
            _cache.remove(key);
            _logger.trace("Removed object for key: " + key);
        }
        return foundIt;
    }

    /**
     * Check each object in the cache to see if it is too old to remain.
     * If it is too old, then expire it and remove it from the cache.
     */
    public void expireOldObjects() {

        // Keys are collected first because removing from a HashMap while iterating its entry set
        // would throw ConcurrentModificationException.
        List<String> keysToExpire = new ArrayList<String>();
        for (Map.Entry<String, Expireable> entry: _cache.entrySet()) {
            Expireable e = entry.getValue();
            if (e.isOlderThan(_maxUnusedAgeSeconds)) {
                keysToExpire.add(entry.getKey());
            }
        }
        // Now retrieve each object from the cache again and remove
        // it if it is still too old.
        for (String key: keysToExpire) {
            Expireable e = _cache.get(key);
            // The age is tested again so an entry touched since the first pass is kept.
            if (e.isOlderThan(_maxUnusedAgeSeconds)) {
                // Removing before expire means a failing expire still leaves the entry out of the
                // cache; later keys in the list are then skipped.
                _cache.remove(key);     // Remove it from the cache first, then expire it.
                e.expire();
                _logger.trace("Expired old object key: " + key);
            }
        }
    }

    /**
     * Expire all of the objects in the cache and then
     * remove them all.
     */
    public void expireAll() {

        List<String> keysToExpire = new ArrayList<String>();
        
        for (Map.Entry<String, Expireable> entry: _cache.entrySet()) {
            Expireable e = entry.getValue();
            keysToExpire.add(entry.getKey());
        }
        // Now retrieve each object from the cache again and remove it.
        for (String key: keysToExpire) {
            Expireable e = _cache.get(key);
            _cache.remove(key);     // Remove it from the cache first, then expire it.
            e.expire();
            _logger.trace("Expired object key: " + key);
        }
    }

    /**
     * Get the maximum amount of time that an object can remain in the cache
     * while not being used.
     * 
     * @return The maximum amount of time an object can remain in the cache
     * without being used, in seconds. 
     */
    public long getMaxUnusedAgeSeconds() {
        return _maxUnusedAgeSeconds;
    }
}
