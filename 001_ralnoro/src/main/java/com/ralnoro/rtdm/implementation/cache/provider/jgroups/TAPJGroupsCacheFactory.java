/*
 * Creates and owns one JGroups channel and one replicated cache per instance. The constructor
 * stores the multicast settings and builds the protocol-stack element through
 * TAPJGroupsCacheConfiguration. getCache lazily turns that element into a JChannel, wraps it in a
 * TAPJGroupsCache whose notification methods forward to the subscriber or do nothing, and connects
 * it with init. term disconnects the cache and closes the channel, after which getCache builds
 * both again.
 */
package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

import com.ralnoro.svcs.cluster.DefaultMulticastProperties;
import com.ralnoro.svcs.cluster.MulticastPropertiesInterface;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.JChannel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class TAPJGroupsCacheFactory<K, V> {
    private static final Logger _logger = LogManager.getLogger(TAPJGroupsCacheFactory.class);
    private final MulticastPropertiesInterface _multicastProperties = new DefaultMulticastProperties();
    private final String _groupName;

    private final Element _configuration;

    private JChannel _channel = null;
    private TAPJGroupsCache<K, V> _cache = null;

    public TAPJGroupsCacheFactory(String multicastAddress, int multicastPort, String multicastAuthenticationToken, String groupName) {

        _multicastProperties.setAddress(multicastAddress);
        _multicastProperties.setPort(multicastPort);
        _multicastProperties.setAuthenticationToken(multicastAuthenticationToken);
        _groupName = groupName;

        TAPJGroupsCacheConfiguration configuration = new TAPJGroupsCacheConfiguration(_multicastProperties.getPropertiesElement());
        _configuration = configuration.getConfiguration();
    }

    private TAPJGroupsCache<K, V> createCache(final String groupName, final CacheNotificationSubscriber<K, V> subscriber) {
        if (subscriber != null) {
            // The anonymous subclass forwards each notification unchanged; exceptions it throws
            // are caught and logged by the cache's wrappers.
            return new TAPJGroupsCache<K, V>(_groupName, _channel) {

                @Override
                public void onClear() {
                    subscriber.onClear();
                }

                @Override
                public void onEntryRemoved(K key) {
                    subscriber.onEntryRemoved(key);

                }

                @Override
                public void onEntrySet(K key, V value) {
                    subscriber.onEntrySet(key, value);
                }

                @Override
                public void onReplace(Map<K, V> map) {
                    subscriber.onReplace(map);
                }

            };
        } else {
            return new TAPJGroupsCache<K, V>(_groupName, _channel) {
                @Override
                public void onClear() {
                    // Do nothing

                }

                @Override
                public void onEntryRemoved(K key) {
                    // Do nothing
                }

                @Override
                public void onEntrySet(K key, V value) {
                    // Do nothing

                }

                @Override
                public void onReplace(Map<K, V> map) {
                    // Do nothing
                }

            };

        }
    }

    public TAPJGroupsCache<K, V> getCache() throws Exception {
        return getCache(null);
    }

    /**
     * Warning: Only first call to getCache determines the subscriber.
     */
    public TAPJGroupsCache<K, V> getCache(final CacheNotificationSubscriber<K, V> subscriber) throws Exception {
        // If init throws, _cache stays null but the channel is kept, so the next call reuses that
        // channel with a new cache.
        if (_cache == null) {
            if (_channel == null) {

                // This is how we get the XML for JGroups
                Document document = _configuration.getOwnerDocument();
                DOMImplementationLS domImplLS = (DOMImplementationLS)document.getImplementation();
                LSSerializer serializer = domImplLS.createLSSerializer();
                // writeToString would declare UTF-16 while the bytes below are UTF-8; without a
                // declaration the parser takes UTF-8 by default.
                serializer.getDomConfig().setParameter("xml-declaration", false);
                String props = serializer.writeToString(_configuration);

                _channel = new JChannel(new ByteArrayInputStream(props.getBytes(StandardCharsets.UTF_8)));
            }

            // A later call with a different subscriber returns this same cache.
            TAPJGroupsCache<K, V> cache = createCache(_groupName, subscriber);
            cache.init();
            _cache = cache;
        }

        return _cache;
    }

    public void term() {
        // Cache and channel are shut down in separate try blocks so a failing disconnect still
        // lets the channel close, and each field is nulled even on failure.
        try {
            if (_cache != null) {
                _cache.term();
            }
        } catch (Exception e) {
            _logger.warn("Exception terminating SAS Decision Services JGroups Cache Factory - continuing", e);
        } finally {
            _cache = null;
        }

        try {
            if (_channel != null) {
                _channel.close();
            }
        } catch (Exception e) {
            _logger.warn("Exception terminating SAS Decision Services JGroups Cache Factory - continuing", e);
        } finally {
            _channel = null;
        }
    }

    public Element getConfiguration() {
        return _configuration;
    }
}
