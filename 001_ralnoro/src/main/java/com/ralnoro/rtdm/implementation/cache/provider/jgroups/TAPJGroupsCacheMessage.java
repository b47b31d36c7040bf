/*
 * Serializable envelope for one cache operation between members: its type plus whichever of key,
 * value and whole map that type needs, with the others null.
 */
package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

import java.io.Serializable;
import java.util.Map;

public class TAPJGroupsCacheMessage<K,V> implements Serializable
{
    /**
     * Members must share this value, or Java deserialization of the message fails.
     */
    private static final long serialVersionUID = -6276332698096881788L;
    private final TAPJGroupsCacheMessageType _type;
    private final K _key;
    private final V _value;
    private final Map<K,V> _map;

    public TAPJGroupsCacheMessage(TAPJGroupsCacheMessageType type, K key, V value, Map<K,V> map)
    {
        _type = type;
        _key = key;
        _value = value;
        _map = map;
    }

    public TAPJGroupsCacheMessageType getType()
    {
        return _type;
    }

    public K getKey()
    {
        return _key;
    }

    public V getValue()
    {
        return _value;
    }
    
    public Map<K,V> getMap()
    {
        return _map;
    }

    /**
     * Only non-null fields are printed; a PUTSTATE message prints its whole map, and a null type
     * throws NullPointerException.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(_type.toString());
        if (_key != null) {
            sb.append(" Key=" + _key.toString());
        }
        if (_value != null) {
            sb.append(" Value=" + _value.toString());
        }
        if (_map != null) {
            sb.append(" Map=" + _map.toString());
        }
        return sb.toString();
    }
}
