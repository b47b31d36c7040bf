package com.ralnoro.analytics.ph.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cache for TimeZone objects.
 * 
 * This can be used to reduce the overhead of TimeZone creation in commonly used scenarios, 
 * by servicing requests from a cache pre-populated at startup.
 * 
 * The *Clone getters do a shallow clone before returning, to prevent 
 * the returned object (generally used with the convenience methods on objects 
 * like Calendar) from modifying the cached object (such as calling setRawOffset).
 */
public abstract class SASDSTimeZoneCache {

    private final static Logger _logger = LogManager.getLogger(SASDSTimeZoneCache.class);

    private static final Map<String, TimeZone> _map = new HashMap<String, TimeZone>();
    private final static TimeZone UTC;
    private final static TimeZone GMT;

    static {
        // Every available zone is built once at class load, so later lookups avoid the cost of
        // TimeZone creation.
        final String[] ids = TimeZone.getAvailableIDs();
        _logger.trace("Loading " + ids.length + " timezones.");
        for (String id : TimeZone.getAvailableIDs()) {
            _map.put(id, TimeZone.getTimeZone(id));
        }
        // UTC and GMT are taken from the cache, so both are null if the platform does not list
        // those IDs.
        UTC = lookup("UTC");
        GMT = lookup("GMT");
    }

    private static TimeZone lookup(String id) {
        return _map.get(id);
    }

    public static TimeZone utc() {
        return UTC;
    }

    public static TimeZone utcClone() {
        // Returns a copy so callers can change it without altering the shared UTC instance.
        return (TimeZone) utc().clone();
    }

    public static TimeZone gmt() {
        return GMT;
    }

    public static TimeZone gmtClone() {
        return (TimeZone) gmt().clone();
    }

    /**
     * Find a timezone by ID, returning the cached timezone object.
     * 
     * If the Id is null or unknown, then null is returned.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return cached time zone
     */
    public static TimeZone find(String id) {
        // HashMap accepts a null key, so this check only returns early; unknown IDs also give
        // null.
        if (id == null) {
            return null;
        }
        return lookup(id);
    }

    /**
     * Find a timezone by ID, returning a copy of the cached timezone object. This copy can then 
     * be modified as needed. 
     * 
     * If the Id is null or unknown, then null is returned.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return cached time zone
     */
    public static TimeZone findClone(String id) {
        final TimeZone tz = find(id);
        if (tz == null) {
            return null;
        }
        return (TimeZone) tz.clone();
    }

    /**
     * Find a custom timezone.
     * Lookup a timezone by ID, returning the cached timezone object.
     * If not found in cache, attempt to create a timezone for the provided ID.
     * 
     * If the Id is unknown, then this returns null.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return any found or created time zone
     */
    public static TimeZone findCustom(String id) {
        if (id == null) {
            return null;
        }
        TimeZone tz = lookup(id);
        if (tz == null) {
            // TimeZone.getTimeZone returns GMT for IDs it cannot parse, so a GMT result means the
            // ID was invalid. As a result, custom IDs that resolve to GMT are also reported as
            // null.
            tz = TimeZone.getTimeZone(id);
            if ("GMT".equals(tz.getID())) {
                // id was invalid
                return null;
            }
        }
        return tz;
    }

    /**
     * Find a custom timezone. A copy of the found timezone object is returned. This copy can 
     * then be modified as needed. 
     * Lookup a timezone by ID in the cache.
     * If not found in cache, attempt to create a timezone for the provided ID.
     * 
     * If the Id is unknown, then this returns null.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return copy of any found or created time zone
     */
    public static TimeZone findCustomClone(String id) {
        final TimeZone tz = findCustom(id);
        if (tz == null) {
            return null;
        }
        return (TimeZone) tz.clone();
    }

    /**
     * Find a timezone by ID, returning the cached timezone object.
     * 
     * If the Id is null or unknown, then the default (utc) timezone is returned.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return cached time zone
     */
    public static TimeZone findWithDefault(String id) {
        final TimeZone tz = find(id);
        if (tz == null) {
            return utc();
        }
        return tz;
    }

    /**
     * Find a timezone by ID, returning a copy of the cached timezone object. This copy can then 
     * be modified as needed. 
     * 
     * If the Id is null or unknown, then a copy of the default (utc) timezone is returned.
     * 
     * See {@link TimeZone#getTimeZone(String)}
     * 
     * @param id
     * @return copy of cached time zone
     */
    public static TimeZone findWithDefaultClone(String id) {
        // Uses the shared UTC zone on a miss and then clones it, so the cached object is never
        // handed out.
        return (TimeZone) findWithDefault(id).clone();
    }

}
