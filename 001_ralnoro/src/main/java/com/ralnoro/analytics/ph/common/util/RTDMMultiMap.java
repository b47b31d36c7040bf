package com.ralnoro.analytics.ph.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The RTDMMultiMap class implements a map backed Collection of values of type V.
 * The backing map uses keys of type K with values of Collection<V> type.
 *
 */
public abstract class RTDMMultiMap<K, V> {

  public RTDMMultiMap() {
    // Calls a subclass method from the constructor, so createMap must not depend on subclass
    // fields.
    _internalMap = createMap();
  }
  
  /**
   * Get all the values from the collection.
   */
  public Collection<V> get() {
    Collection<V> retVal = createCollection();
    for (Collection<V> col : _internalMap.values()) {
      retVal.addAll(col);
    }
    return retVal;
  }

  /**
   * Get all the values related to the passed key.
   */
  public Collection<V> get(K key) {
    // Returns the live collection or null for an unknown key; changes to it alter the map.
    return _internalMap.get(key);
  }

  /**
   * Like get, but if the collection doesn't exist, create it.
   */
  private Collection<V> getCreateIfMissing(K key) {
    Collection<V> values = get(key);
    if (values == null) {
      values = createCollection();
      _internalMap.put(key, values);
    }
    
    return values;
  }
  
  /**
   * Add the value with the given key.
   */
  public void put(K key, V value) {
    Collection<V> values = getCreateIfMissing(key);
    values.add(value);
  }

  /**
   * Remove the passed value from the collection associated with the key. If the value is
   * not found, returns null.
   */
  public V remove(K key, V value) {
    // Removes only the first matching value. An emptied collection stays mapped, so containsKey
    // remains true.
    Collection<V> values = get(key);
    if (values != null) {
      boolean removed = values.remove(value);
      if (removed) {
        return value;
      }
    }
    return null;
  }
  
  /**
   * Clear the map.
   */
  public void clear() {
    _internalMap.clear();
  }
  
  /**
   * Check if the key is in the map.
   */
  public boolean containsKey(K key) {
    return _internalMap.containsKey(key);
  }
  
  /**
   * Get all the keys in the map.
   */
  public Set<K> keySet() {
    return _internalMap.keySet();
  }
  
  protected abstract Collection<V> createCollection();
  protected abstract Map<K, Collection<V>> createMap();

  private final Map<K, Collection<V>> _internalMap;
  
}
