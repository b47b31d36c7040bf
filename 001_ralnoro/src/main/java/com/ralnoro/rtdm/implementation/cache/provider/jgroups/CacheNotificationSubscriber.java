package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

import java.util.Map;

/**
 * Interface for subscribers to object cache notifications.
 */
public interface CacheNotificationSubscriber<K,V>
{
    /**
     * Invoked in each Decision Services transaction that is subscribing for
     * notifification whenever an entry is added to the cache.
     * 
     * Note that an existing entry which has had it's value replaced will generate either a onEntryRemoved
     * followed by a onEntrySet or a onReplace but the timing is not predictable.
     * 
     * @param key
     *            the key to the cache entry.
     * @param value
     *            the instance of the cached object.
     */
    public void onEntrySet(K key, V value);

    /**
     * Invoked in each Decision Services transaction that is subscribing for
     * notifification whenever an entry is removed from the cache. 
     * 
     * Note that an existing entry which has had it's value replaced will generate either a onEntryRemoved
     * followed by a onEntrySet or a onReplace but the timing is not predictable.
     * 
     * @param key
     *            the key to the cache entry. Note that the entry as been removed and will no longer available through the cache.
     */
    public void onEntryRemoved(K key);

    /**
     * Invoked in each Decision Services transaction that is subscribing for
     * notifification whenever the entire cache is removed or cleared. 
     */
    public void onClear();
    
    /**
     * Invoked in each Decision Services transaction that is subscribing for
     * notifification whenever the cache on a remote node is replaced, which happens on startup.
     * a notification is received in all remote nodes when a new node joins the cluster. 
     * 
     * @param map
     *            the new cache map. 
     */
    public void onReplace(Map<K,V> map);
}
