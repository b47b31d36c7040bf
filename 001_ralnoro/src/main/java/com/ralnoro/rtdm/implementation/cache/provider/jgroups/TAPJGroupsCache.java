/*
 * Replicates a map across a JGroups cluster: each node holds its own copy in _internalMap, local
 * writes are broadcast as TAPJGroupsCacheMessage objects, and receive applies them on the members
 * that get them. A member joining the group pulls the whole map through JGroups state transfer,
 * with getState producing it and setState installing it. Map read methods delegate straight to the
 * current internal map, while clear, put and remove broadcast before changing the local copy.
 * Changes applied by receive and setState are reported to the subclass's subscriber methods
 * through wrappers that log and swallow exceptions. The constructor registers this object as the
 * channel's receiver, and init must then connect and fetch state.
 */
package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

import com.ralnoro.analytics.ph.RTDMException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ObjectMessage;
import org.jgroups.Receiver;
import org.jgroups.View;
import org.jgroups.util.Util;

public abstract class TAPJGroupsCache<K, V> implements Receiver, Map<K, V>, CacheNotificationSubscriber<K, V> {
    private static final Logger _logger = LogManager.getLogger(TAPJGroupsCache.class);
    /**
     * State-fetch timeout in milliseconds, passed to JChannel.getState by init.
     */
    private static final long _timeout = 10000L;
    private final String _groupName;
    private final JChannel _channel;
    /**
     * Replaced wholesale by PUTSTATE messages and setState, so views already taken from keySet,
     * entrySet or values keep pointing at the old map.
     */
    private Map<K, V> _internalMap;

    protected TAPJGroupsCache(String groupName, JChannel channel) {
        _groupName = groupName;
        _channel = channel;
        // The receiver is registered before the map exists, so nothing should arrive before init
        // connects the channel.
        _channel.setReceiver(this);
        // createInternalMap runs inside this constructor, so an override executes before the
        // subclass's own fields are set.
        _internalMap = createInternalMap();
    }

    protected Map<K, V> createInternalMap() {
        return new ConcurrentHashMap<K, V>();
    }

    public JChannel getChannel() {
        return _channel;
    }

    public void getState(OutputStream output) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("getState()");
        }
        try {
            // Serializes the whole map for a joining member; a failure is logged and not thrown.
            Util.objectToStream(_internalMap, new DataOutputStream(output));
        } catch (Exception e) {
            _logger.error("Error marshalling state.", e);
        }
    }

    @SuppressWarnings({ "incomplete-switch", "unchecked" })
    public void receive(Message envelope) {
        if (_logger.isTraceEnabled()) {
            if (envelope != null) {
                _logger.trace("receive():" + envelope.toString());
            } else {
                _logger.trace("receive()");
            }
        }

        // Null envelopes and payloads are dropped with a warning and never reach the map or the
        // subscriber.
        if (envelope == null) {
            _logger.warn("Null message received. Discarding.");
            return;
        }

        Object payload = envelope.getObject();

        if (payload == null) {
            _logger.warn("Null payload received. Discarding.");
            return;
        }

        try {
            // A payload of another type fails here with ClassCastException, and a null type fails
            // at the switch; both end up in the catch below and are discarded.
            TAPJGroupsCacheMessage<K, V> message = (TAPJGroupsCacheMessage<K, V>) payload;
            _logger.debug("Received TAPCacheMessage: " + message.toString());

            TAPJGroupsCacheMessageType mType = message.getType();
            K key = message.getKey();
            V value = message.getValue();
            Map<K, V> map = message.getMap();

            // Each case checks its required fields before touching the map, so a malformed message
            // leaves the map unchanged, and the subscriber is notified only after the map has
            // changed.
            switch (mType) {
            case CLEAR:
                _internalMap.clear();
                _onClear();
                break;

            case PUT:
                if (key == null) {
                    throw new NullPointerException("Key field of TAPCacheMessage may not be null for operation PUT");
                }
                if (value == null) {
                    throw new NullPointerException("Value field of TAPCacheMessage may not be null for operation PUT");
                }
                _internalMap.put(key, value);
                _onEntrySet(key, value);
                break;

            case REMOVE:
                if (key == null) {
                    throw new NullPointerException("Key field of TAPCacheMessage may not be null for operation REMOVE");
                }
                _internalMap.remove(key);
                _onEntryRemoved(key);
                break;

            case PUTSTATE:
                if (map == null) {
                    throw new NullPointerException("Map field of TAPCacheMessage may not be null for operation PUTSTATE");
                }
                // The received map object itself becomes the local copy, replacing rather than
                // merging.
                _internalMap = map;
                _onReplace(map);
                break;
            }

        }
        // Received a message that we did not expect. Currently we discard.
        catch (Exception e) {
            _logger.warn("Unknown or invalid message received. Discarding :" + payload.toString(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public void setState(InputStream state) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("setState()");
        }

        try {
            Map<K, V> m = (Map<K, V>) Util.objectFromStream(new DataInputStream(state));
            // On any failure the previous map is kept and the error is only logged.
            _internalMap = m;
            _onReplace(m);
        } catch (Exception e) {
            _logger.error("Error unmarshalling state.", e);
        }
    }

    public void block() {
        if (_logger.isTraceEnabled()) {
            _logger.trace("block()");
        }
    }

    public void suspect(Address suspected_mbr) {
        if (_logger.isTraceEnabled()) {
            _logger.trace("suspect()");
        }
    }

    public void viewAccepted(View new_view) {
        if (_logger.isTraceEnabled()) {
            if (new_view != null) {
                _logger.trace("viewAccepted():" + new_view.toString());
            } else {
                _logger.trace("viewAccepted()");
            }
        }
    }

    /**
     * connect must come first; getState with a null target asks the group coordinator for its
     * state, waiting up to _timeout. Exceptions from either call reach the caller.
     */
    protected void init() throws Exception {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Initializing SAS Decision Services Cache: groupName=" + _groupName + " timeout=" + _timeout);
        }
        _channel.connect(_groupName);

        if (_logger.isTraceEnabled()) {
            _logger.trace("Protocol stack:" + _channel.printProtocolSpec(true));
        }
        _channel.getState(null, _timeout);
    }

    protected void term() {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Terminating SAS Decision Services Cache: groupName=" + _groupName);
        }
        // Only disconnects; the channel itself is closed by its owner.
        _channel.disconnect();
    }

    @Override
    public boolean containsKey(Object key) {
        return _internalMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return _internalMap.containsValue(value);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return _internalMap.entrySet();
    }

    @Override
    public V get(Object key) {
        return _internalMap.get(key);
    }

    @Override
    public boolean isEmpty() {
        return _internalMap.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return _internalMap.keySet();
    }

    @Override
    public int size() {
        return _internalMap.size();
    }

    @Override
    public Collection<V> values() {
        return _internalMap.values();
    }

    @SuppressWarnings("unchecked")
    private void sendMessage(TAPJGroupsCacheMessage<K, V> message) {

        try {
            // A null destination sends the message to every member of the group.
            Message msg = new ObjectMessage(null, message);
            _channel.send(msg);
        } catch (Exception e) {
            // Send failures surface as the unchecked RTDMException before the caller changes its
            // local copy.
            throw new RTDMException("Unexpected", e);
        }
    }

    @Override
    public void clear() {
        // If the broadcast throws, the local map is left as it was.
        sendMessage(new TAPJGroupsCacheMessage<K, V>(TAPJGroupsCacheMessageType.CLEAR, null, null, null));
        _internalMap.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public V put(K key, V value) {
        // Returns the previous local value; with the default ConcurrentHashMap a null key or value
        // is broadcast first and then rejected locally with NullPointerException, while receivers
        // discard it.
        sendMessage(new TAPJGroupsCacheMessage<K, V>(TAPJGroupsCacheMessageType.PUT, key, value, null));
        return _internalMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Merges locally, then broadcasts the whole local map as PUTSTATE, so receivers replace
        // their copy instead of merging. For example, if the sender holds {a} and a receiver holds
        // {a, b}, putAll({c}) leaves both holding {a, c}.
        _internalMap.putAll(map);
        sendMessage(new TAPJGroupsCacheMessage<K, V>(TAPJGroupsCacheMessageType.PUTSTATE, null, null, _internalMap));
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public V remove(Object key) {
        // The unchecked cast to K cannot fail at runtime because of erasure, so any key object is
        // broadcast as is.
        K typedKey = (K) key;
        sendMessage(new TAPJGroupsCacheMessage<K, V>(TAPJGroupsCacheMessageType.REMOVE, typedKey, null, null));
        return _internalMap.remove(key);
    }

    /**
     * Catches Exception so a failing subscriber cannot abort receive after the map has already
     * changed; Errors still propagate.
     */
    private void _onEntrySet(K key, V value) {
        try {
            onEntrySet(key, value);
        } catch (Exception e) {
            _logger.warn("Exception on notify", e);
        }
    }

    private void _onEntryRemoved(K key) {
        try {
            onEntryRemoved(key);
        } catch (Exception e) {
            _logger.warn("Exception on notify", e);
        }
    }

    private void _onClear() {
        try {
            onClear();
        } catch (Exception e) {
            _logger.warn("Exception on notify", e);
        }
    }

    private void _onReplace(Map<K, V> map) {
        try {
            onReplace(map);
        } catch (Exception e) {
            _logger.warn("Exception on notify", e);
        }
    }
}
