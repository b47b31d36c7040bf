package com.ralnoro.analytics.ph.common.session.cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An Expireable can be thought of as an object in cache
 * which has been cached but could expire after too long
 * without use.
 * 
 * 
 */
public abstract class Expireable {

    /**
     * The logger is registered under ExpireableCache, so trace output from touch and isOlderThan
     * appears in that category.
     */
    private static final Logger _logger = LogManager.getLogger(ExpireableCache.class);

    private final String _key;
    private long _lastUseTime;

    /**
     * Create the expireable with the given key.
     * @param key The key for this expireable within the cache.
     *        Must be non-null.
     * @throws NullPointerException if key is null.
     */
    public Expireable(String key) {
        super();
        if (key==null) {
            throw new NullPointerException("Expireable(): key value cannot be null");
        }
        _key = key;
        // Starts the idle clock at creation, so a brand-new entry is never reported as older than
        // any non-negative age.
        touch(); // Need to set the last use time
    }

    public String getKey() {
        return _key;
    }

    /**
     * When was this last used?
     * @return The time this item in cache was last used.
     */
    public long getLastUseTime() {
        return _lastUseTime;
    }

    /**
     * Method called to idicate that an Expireable has been used.
     * This updates the last accessed time.
     * @return this, thus allowing you to create this chain
     * <code>((SpecificExpireable)expireable.touch()).getDoSomethingWithThis()</code>
     * 
     */
    public Expireable touch() {
        // Wall-clock time, so a system clock change can make entries look older or younger than
        // they are.
        this._lastUseTime = System.currentTimeMillis();
        _logger.trace("Touched: " + _key + " lastUseTime: " + _lastUseTime);
        return this;
    }

    /**
     * Is this object in cache older than the defined maximum age.
     * @param maxAgeSeconds The defined maximum age of an object in seconds.
     * @return true if this object is too old, false otherwise.
     */
    public boolean isOlderThan(long maxAgeSeconds) {
        long currentTime = System.currentTimeMillis();
        _logger.trace("IsOlderThan: " + _key + " currentTime: " + currentTime + " lastUseTime: " + _lastUseTime + " maxAgeSeconds: " + maxAgeSeconds);
        // Strictly greater than: with maxAgeSeconds 60, an entry idle exactly 60000 ms is kept and
        // one idle 60001 ms is too old.
        return ((currentTime - _lastUseTime) > (maxAgeSeconds * 1000)) ? true : false;
    }

    /**
     * Called when this object is too old to remain in cache.
     * The Expireable should be shutdown and otherwise cleaned up.
     */
    public abstract void expire();

}
