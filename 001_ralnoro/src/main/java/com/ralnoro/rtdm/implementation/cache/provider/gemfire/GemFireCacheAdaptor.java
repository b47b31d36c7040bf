/*
 * Mirrors a backing map in a local ConcurrentHashMap so that lookups and key sets are served from
 * memory, while writes and removals go straight to the superclass. setBacking fills the mirror,
 * and Geode listener callbacks keep it in step: entry create and update events re-read the value
 * through the superclass, entry destroy and invalidate events drop the key, and region clear,
 * create, destroy and invalidate events empty it. A value written through _put is visible to _get
 * only after its callback has copied it in.
 */
package com.ralnoro.rtdm.implementation.cache.provider.gemfire;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.cache.provider.SerializingMapAdaptor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.geode.cache.CacheListener;
import org.apache.geode.cache.EntryEvent;
import org.apache.geode.cache.RegionEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GemFireCacheAdaptor extends SerializingMapAdaptor implements CacheListener<String, Object> {
    private static final Logger _logger = LogManager.getLogger(GemFireCacheAdaptor.class);
    
    /**
     * Changed only by setBacking, the listener callbacks and close; _put and _remove never touch
     * it directly.
     */
    private final Map<String, Object> _local = new ConcurrentHashMap<String, Object>();

    @Override
    @SuppressWarnings("rawtypes")
    public void setBacking(Map backing) {
        super.setBacking(backing);
        
        // Values are read through the superclass _get, because this class's _get would only
        // consult the mirror being filled; entries left from an earlier backing are not cleared
        // here.
        for (Object oKey : backing.keySet()) {
            // A non-String key in the backing map fails here with ClassCastException.
            String key = (String)oKey;
            _local.put(key, super._get(key));
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T _get(String key) throws RTDMException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("_get " + key);
        }
        // Returns null for any key not yet mirrored; the unchecked cast means a wrong T only fails
        // where the caller uses the result.
        return (T)_local.get(key);
    }

    protected Set<String> _keySet() throws RTDMException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("keySet");
        }
        // A live view of the mirror, so removing through it also removes from the mirror, and it
        // changes as callbacks arrive.
        return _local.keySet();
    }

    protected <T> void _put(String key, T value) throws RTDMException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("_put " + key);
        }
        // Only the backing is written; the mirror catches up when afterCreate or afterUpdate fires
        // for this key.
        super._put(key, value);
    }

    protected void _remove(String key) throws RTDMException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("_remove " + key);
        }
        super._remove(key);
    }
    
    @Override
    public void close() {
        _logger.trace("close called");
        // Empties the mirror only; the backing is left as it is.
        _local.clear();
    }

    @Override
    public void afterCreate(EntryEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterCreate:" + event.getKey());
        }
        String key = event.getKey();
        // The value is re-read through the superclass rather than taken from the event;
        // ConcurrentHashMap rejects null, so a null result makes the put below throw
        // NullPointerException.
        Object val = super._get(key);
        _local.put(key, val);
    }

    @Override
    public void afterDestroy(EntryEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterDestroy:" + event.getKey());
        }
        String key = event.getKey();
        _local.remove(key);
    }

    @Override
    public void afterInvalidate(EntryEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterInvalidate:" + event.getKey());
        }    
        String key = event.getKey();
        // An invalidated entry is treated like a destroyed one and leaves the mirror.
        _local.remove(key);
    }

    @Override
    public void afterRegionClear(RegionEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterRegionClear");
        }      
        _local.clear();
    }

    @Override
    public void afterRegionCreate(RegionEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterRegionCreate:" + super._keySet());
        }
        // The trace line lists the backing's keys, but the mirror is emptied rather than refilled
        // from them.
        _local.clear();
    }

    @Override
    public void afterRegionDestroy(RegionEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterRegionDestroy");
        }     
        _local.clear();
    }

    @Override
    public void afterRegionInvalidate(RegionEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterRegionInvalidate");
        }
        _local.clear();
    }

    @Override
    public void afterRegionLive(RegionEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            // Only logs; the mirror is left unchanged.
            _logger.trace("afterRegionLive:" + super._keySet());
        }
    }

    @Override
    public void afterUpdate(EntryEvent<String, Object> event) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("afterUpdate:" + event.getKey());
        }
        String key = event.getKey();
        Object val = super._get(key);
        _local.put(key, val);
    }

}
