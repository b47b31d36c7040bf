/*
 * Wraps one HTTP client, built from the connection properties, around a base URI and runs requests
 * through four caller-supplied callbacks. execute asks the URIHandler for the target URI, lets the
 * RequestHandler write the request, sends it, then passes the response to the ErrorHandler and the
 * ResponseHandler in that order. The client's pooling connection manager is kept so that shutdown
 * can close it when the owning pool is released.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.svcs.remoting.client.CommonsClientHttpRequestFactory;
import com.ralnoro.tap.client.http.HttpClientFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;

public class HttpResourceHandle extends ResourceHandle {
	private static final Logger _logger = LogManager.getLogger(HttpResourceHandle.class);
	private final String _name;
	private final String _uri;
	private final Properties _connectionProperties;
	/**
	 * One second in nanoseconds (1,000,000,000); execute logs a warning when a single request
	 * takes longer than this.
	 */
	private final long _threshold = 1000000000;
	private final HttpClient _httpClient;
	private final PoolingHttpClientConnectionManager _connectionManager;
	private final CommonsClientHttpRequestFactory _requestFactory;
	
	private boolean _isValid = false;
	
	public HttpResourceHandle(final Resource resource, final String name, final String uri, final Properties connectionProperties) {
		super(resource);		
		_name = name;
		
		// The string is parsed only to reject bad syntax early; the parsed URI is discarded and
		// the raw string is kept for URIHandler.buildURI.
		try {
			new java.net.URI(uri);
			_uri = uri;
		} catch (final URISyntaxException e) {
			throw new IllegalArgumentException("Malformed URI supplied for Http resource " + _name, e);
		}
		_connectionProperties = connectionProperties;		
		
		HttpClientFactory.HttpClientWrapper httpClientWrapper = HttpClientFactory.createHttpClient(_connectionProperties);
		_httpClient = httpClientWrapper.getHttpClient();
		// The connection manager is taken from the same wrapper as the client, so shutdown closes
		// the connections this client uses.
		_connectionManager = httpClientWrapper.getHttpClientConfig().getConnectionManager();
		_requestFactory = new CommonsClientHttpRequestFactory();
		_requestFactory.setHttpClient(_httpClient);
		
		_isValid = true;
		if (_logger.isDebugEnabled()) {
			_logger.debug("Created:" + toString());
		}
	}
	
	@Override
	public boolean isValid() {
		return _isValid;
	}

	protected void shutdown() {
		_connectionManager.shutdown();
	}
	
	public ClientHttpRequestFactory getRequestFactory() {
		return _requestFactory;
	}
	
	protected ClientHttpRequest createRequest(final URI url, final HttpMethod method) throws IOException {
		return getRequestFactory().createRequest(url, method);
	}
	
	public Payload execute(final String httpMethod, final Payload payload, final URIHandler uriHandler, final RequestHandler requestHandler,
			final ResponseHandler responseHandler, final ErrorHandler errorHandler) {
		final HttpMethod method = HttpMethod.valueOf(httpMethod);
		final URI uri = uriHandler.buildURI(_uri, payload);
		if (_logger.isDebugEnabled()) {
			_logger.debug("URI:" + uri.toString() + " method:" + httpMethod);
		}
		try {
			final ClientHttpRequest httpRequest = createRequest(uri, method);
			// A null RequestHandler sends the request without writing anything to it.
			if (requestHandler != null) {
				requestHandler.doWithRequest(httpRequest, payload);
			}
			final long start, end;
			// Timing covers only execute(), up to the point where the response object is returned;
			// body reading done later by the ResponseHandler is not counted.
			start = System.nanoTime();
			// The response is closed when this block exits, so a ResponseHandler must read
			// everything it needs before returning.
			try (final ClientHttpResponse httpResponse = httpRequest.execute()) {
				end = System.nanoTime();	
				if (end - start > _threshold) {
					_logger.warn("Http request took longer than " + _threshold + " nanos");
				}
				if (_logger.isDebugEnabled()) {
					_logger.debug("Status code:" + httpResponse.getStatusCode());
					_logger.debug("Status text:" + httpResponse.getStatusText());
				}
				// If handleError returns instead of throwing, processing continues and the
				// ResponseHandler still sees the same response.
				if (errorHandler != null && errorHandler.hasError(httpResponse)) {
					errorHandler.handleError(httpResponse);
				}
				if (responseHandler != null) {
					return responseHandler.extract(httpResponse);
				}
				return null;
			} 
		} catch (final IOException e) {
			throw new RTDMException("Error executing Http call", e);
		}		
	}

	public interface RequestHandler {
		void doWithRequest(ClientHttpRequest httpRequest, Payload payload) throws IOException;
	}

	public interface ResponseHandler {
		Payload extract(ClientHttpResponse httpResponse) throws IOException;
	}
	
	public interface ErrorHandler {
		boolean hasError(ClientHttpResponse httpResponse);
		void handleError(ClientHttpResponse httpResponse);
	}
	
	public interface URIHandler {
		URI buildURI(String uri, Payload payload);
	}

	@Override
	public String toString() {
		return "HttpResourceHandle [_name=" + _name + ", _uri=" + _uri + ", _connectionProperties=" + _connectionProperties
				+ ", _threshold=" + _threshold + "]";
	}
}
