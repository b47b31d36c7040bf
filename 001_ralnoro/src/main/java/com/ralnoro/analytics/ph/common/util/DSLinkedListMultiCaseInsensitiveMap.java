package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.CaseInsensitiveMap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/**
 * General purpose implementation of {@link com.ralnoro.analytics.ph.common.util.RTDMMultiMap}
 * that uses a {@link LinkedList}-based value collection and a
 * {@link com.ralnoro.analytics.ph.common.CaseInsensitiveMap} for keys.
 * 
 * 
 * @param <V>
 *            value type
 */
public class DSLinkedListMultiCaseInsensitiveMap<V> extends RTDMMultiMap<String, V> {

    @Override
    protected Collection<V> createCollection() {
        // Each key gets a LinkedList, so values keep their insertion order and duplicates are
        // kept.
        return new LinkedList<V>();
    }

    @Override
    protected Map<String, Collection<V>> createMap() {
        // Keys differing only by case share a single value collection.
        return new CaseInsensitiveMap<Collection<V>>();
    }

}
