package com.ralnoro.analytics.ph.common.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implementation of RTDMMultiMap that uses LinkedList for the Collection and LinkedHashMap
 * for the main Map. The LinkedHashMap preserves the insertion order
 * of the keys added to the map.
 */
public class RTDMLinkedListMultiHashMap<K, V> extends RTDMMultiMap<K, V> {

    @Override
    protected Collection<V> createCollection() {
        // LinkedList allows duplicate values per key and keeps their insertion order.
        return new LinkedList<V>();
    }

    @Override
    protected Map<K, Collection<V>> createMap() {
        // Keys iterate in first-insertion order.
        return new LinkedHashMap<K, Collection<V>>();
    }

}
