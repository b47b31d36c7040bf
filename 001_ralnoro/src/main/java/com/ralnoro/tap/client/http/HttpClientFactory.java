package com.ralnoro.tap.client.http;

import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Builds Apache HttpClient 4 clients over a pooling connection manager, configured from
 * properties. Values may be given as numbers and booleans or as their text.
 * <ul>
 * <li>http.connection-manager.max-per-host: connections per route</li>
 * <li>http.connection-manager.max-total: connections in the pool</li>
 * <li>http.connection.stalecheck: check a pooled connection before it is reused</li>
 * <li>http.tcp.nodelay: TCP_NODELAY on the sockets</li>
 * <li>http.connection.timeout: connect timeout in milliseconds</li>
 * <li>http.socket.timeout: read timeout in milliseconds</li>
 * </ul>
 * Properties that are not set keep the library defaults; other properties are ignored.
 */
public final class HttpClientFactory {

    private static final String MAX_PER_HOST = "http.connection-manager.max-per-host";
    private static final String MAX_TOTAL = "http.connection-manager.max-total";
    private static final String STALE_CHECK = "http.connection.stalecheck";
    private static final String TCP_NO_DELAY = "http.tcp.nodelay";
    private static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    private static final String SOCKET_TIMEOUT = "http.socket.timeout";

    private HttpClientFactory() {
    }

    /**
     * A new connection manager and builders set from the properties. The socket settings are
     * also made the connection manager's default, since a client builder given a connection
     * manager does not pass its own socket configuration on to it.
     */
    @SuppressWarnings("deprecation")
    public static HttpClientConfig createHttpClientConfig(Properties props) {
        // Each call makes a new pool. Its owner must shut it down, because nothing in this class
        // does.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
        SocketConfig.Builder socketConfigBuilder = SocketConfig.custom();

        // A property left out keeps the library default for this pool, which is 2 connections per
        // route and 20 in total.
        Integer maxPerHost = intProperty(props, MAX_PER_HOST);
        if (maxPerHost != null) {
            connectionManager.setDefaultMaxPerRoute(maxPerHost);
        }
        Integer maxTotal = intProperty(props, MAX_TOTAL);
        if (maxTotal != null) {
            connectionManager.setMaxTotal(maxTotal);
        }
        Boolean staleCheck = booleanProperty(props, STALE_CHECK);
        if (staleCheck != null) {
            // The library marks this setter as deprecated, which is why the method suppresses the
            // warning.
            requestConfigBuilder.setStaleConnectionCheckEnabled(staleCheck);
        }
        Boolean tcpNoDelay = booleanProperty(props, TCP_NO_DELAY);
        if (tcpNoDelay != null) {
            socketConfigBuilder.setTcpNoDelay(tcpNoDelay);
        }
        Integer connectionTimeout = intProperty(props, CONNECTION_TIMEOUT);
        if (connectionTimeout != null) {
            // The connect timeout goes only to the request config; the socket config has no
            // connect setting.
            requestConfigBuilder.setConnectTimeout(connectionTimeout);
        }
        Integer socketTimeout = intProperty(props, SOCKET_TIMEOUT);
        if (socketTimeout != null) {
            // The read timeout is set both per request and as the socket default. For example,
            // 30000 gives a 30-second read limit either way.
            requestConfigBuilder.setSocketTimeout(socketTimeout);
            socketConfigBuilder.setSoTimeout(socketTimeout);
        }
        // Built after every socket setting above. The manager keeps this built config, so later
        // changes to the builder do not reach it.
        connectionManager.setDefaultSocketConfig(socketConfigBuilder.build());

        // The HttpClientBuilder is new and not yet linked to the pool; createHttpClient links
        // them.
        return new HttpClientConfig(HttpClientBuilder.create(), connectionManager, requestConfigBuilder, socketConfigBuilder);
    }

    /**
     * A client built from {@link #createHttpClientConfig(Properties)}; shutting down the
     * configuration's connection manager releases it.
     */
    public static HttpClientWrapper createHttpClient(Properties props) {
        HttpClientConfig config = createHttpClientConfig(props);
        HttpClientBuilder builder = config.getHttpClientBuilder();
        // Without this line, the builder would create its own pool and the limits read from the
        // properties would be lost.
        builder.setConnectionManager(config.getConnectionManager());
        builder.setDefaultRequestConfig(config.getRequestConfigBuilder().build());
        builder.setDefaultSocketConfig(config.getSocketConfigBuilder().build());
        return new HttpClientWrapper(builder.build(), config);
    }

    private static Integer intProperty(Properties props, String key) {
        // Uses get rather than getProperty, because values may be non-String objects. As a result,
        // defaults attached to the Properties are never consulted.
        Object value = props.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // Numbers are narrowed with intValue: 2.9 gives 2, and a Long above Integer.MAX_VALUE
            // wraps.
            return ((Number) value).intValue();
        }
        try {
            // Surrounding whitespace is allowed, so " 250 " gives 250. Text such as "abc" throws
            // IllegalArgumentException naming the key.
            return Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Property " + key + " is not an integer: " + value, e);
        }
    }

    private static Boolean booleanProperty(Properties props, String key) {
        Object value = props.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any text other than "true", in any letter case, reads as false. For example, "yes" gives
        // false, and this never throws.
        return Boolean.valueOf(value.toString().trim());
    }

    /**
     * The parts a client is built from; the caller builds the client and owns the connection
     * manager.
     */
    public static class HttpClientConfig {
        private final HttpClientBuilder _httpClientBuilder;
        private final PoolingHttpClientConnectionManager _connectionManager;
        private final RequestConfig.Builder _requestConfigBuilder;
        private final SocketConfig.Builder _socketConfigBuilder;

        HttpClientConfig(HttpClientBuilder httpClientBuilder, PoolingHttpClientConnectionManager connectionManager,
                RequestConfig.Builder requestConfigBuilder, SocketConfig.Builder socketConfigBuilder) {
            _httpClientBuilder = httpClientBuilder;
            _connectionManager = connectionManager;
            _requestConfigBuilder = requestConfigBuilder;
            _socketConfigBuilder = socketConfigBuilder;
        }

        public HttpClientBuilder getHttpClientBuilder() {
            return _httpClientBuilder;
        }

        public PoolingHttpClientConnectionManager getConnectionManager() {
            return _connectionManager;
        }

        public RequestConfig.Builder getRequestConfigBuilder() {
            return _requestConfigBuilder;
        }

        public SocketConfig.Builder getSocketConfigBuilder() {
            return _socketConfigBuilder;
        }
    }

    /**
     * A built client with the configuration it came from.
     */
    public static class HttpClientWrapper {
        private final HttpClient _httpClient;
        private final HttpClientConfig _httpClientConfig;

        HttpClientWrapper(HttpClient httpClient, HttpClientConfig httpClientConfig) {
            _httpClient = httpClient;
            _httpClientConfig = httpClientConfig;
        }

        public HttpClient getHttpClient() {
            return _httpClient;
        }

        public HttpClientConfig getHttpClientConfig() {
            return _httpClientConfig;
        }
    }
}
