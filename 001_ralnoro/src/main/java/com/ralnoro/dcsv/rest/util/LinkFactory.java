package com.ralnoro.dcsv.rest.util;

import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Abstract class that builds link objects from objects.
 */
public abstract class LinkFactory {

	private static final Logger _logger = LogManager.getLogger(LinkFactory.class);

	/**
	 * Shared by all threads. While null, links carry only the relative URI and no absolute form.
	 */
	private static String _baseUrl = null;

	/**
	 * The base URL of the API serving this thread's request; both APIs run in one JVM, so it goes
	 * before the shared one while set.
	 */
	private static final ThreadLocal<String> _requestBaseUrl = new ThreadLocal<>();

	public static void setRequestBaseUrl(String baseUrl) {
		_requestBaseUrl.set(baseUrl);
	}

	public static String getBaseUrl() {
		return _baseUrl;
	}

	public static void setBaseUrl(String baseUrl) {
		_baseUrl = baseUrl;
		if (_logger.isTraceEnabled()) {
			_logger.trace("LinkFactory baseUrl set to:" + baseUrl);
		}
	}

	public static Link create(RequestMethod method, String rel, String uri, String type) {
		return create(method, rel, uri, type, null);
	}

	public static Link create(RequestMethod method, String rel, String uri, String type, Map<String, ?> params) {

		// Only builds a query when params is given; a null params map leaves the URI untouched.
		if (params != null) {
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(uri);
			
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				try {
					// Names and string values are encoded here, and build(true) then treats the
					// URI as already encoded. Non-string values are passed as they are.
					String key = UriUtils.encodeQueryParam(entry.getKey(), "UTF-8");
					Object param = entry.getValue();
					if (param instanceof String) {
						param = UriUtils.encodeQueryParam((String) param, "UTF-8");
					}

					// replace, not add, so a parameter already in the URI is overwritten rather
					// than repeated.
					builder.replaceQueryParam(key, param);
				} catch (Exception e) {
					// Any encoding failure is wrapped in an unchecked exception, so callers need
					// not declare it.
					throw new RuntimeException("Cannot encode parameter name: " + entry.getKey() + " value: "
							+ entry.getValue(), e);
				}
			}
			uri = builder.build(true).toUriString();
		}

		Link retVal;
		String baseUrl = (_requestBaseUrl.get() != null) ? _requestBaseUrl.get() : _baseUrl;
		if (baseUrl == null) {
			retVal = new Link(method.name(), rel, uri);
		} else {
			retVal = new Link(method.name(), rel, uri, baseUrl + uri);
		}

		retVal.setType(type);

		return retVal;
	}

	public static Link createSelfLink(String collectionUri, String encodedId, String mediaType) {
		return create(RequestMethod.GET, "self", collectionUri + "/" + encodedId, mediaType);
	}

	public static Link createChildLink(Link parent, String propertyName, RequestMethod method, String mediaType) {
		return create(method, propertyName, parent.getUri() + "/" + propertyName, mediaType);
	}

	/**
	 * Provides a new set of parameters which includes the start and limit values
	 * supplied.
	 * 
	 * @param parameters A list of parameters to include
	 * @param start      Zero-based index of the first result item
	 * @param limit      The number of items to be returned.
	 * @return The new parameter Map
	 */
	private static Map<String, Object> createPaginationParameters(Map<String, ? extends Object> parameters, Long start,
			Long limit) {
		Map<String, Object> linkParams = new LinkedHashMap<>();

		// A LinkedHashMap keeps the caller's parameter order, and start and limit come after it. A
		// null parameters map throws NullPointerException.
		linkParams.putAll(parameters);

		if (start != null) {
			linkParams.put("start", start);
		}

		if (limit != null) {
			linkParams.put("limit", limit);
		}

		return linkParams;
	}

	/**
	 * Adds 'first', 'prev', 'next' and 'last' links to the links object for a
	 * particular collection. 'prev' is only added when the start is past the
	 * beginning and 'next' only when more items follow the current page.
	 * 
	 * @param links        a set of Link objects that will be returned from the REST
	 *                     system call.
	 * @param params       A list of the parameters used to generate the request.
	 *                     Normally contains the filter and sortBy parameter values.
	 * @param uri          The URI associated with the link
	 * @param startDefault default start value if 'start' parameter is not
	 *                     specified.
	 * @param limitDefault default limit value if 'limit' parameter is not
	 *                     specified.
	 * @param start        Zero-based index of the first result item
	 * @param limit        The number of items to be returned.
	 * @param count        Total number of items in the collection.
	 */
	public static void addPaginationLinks(Links links, Map<String, ? extends Object> params, String uri,
			long startDefault, long limitDefault, Long start, Long limit, long count) {

		long lStart = (start == null) ? startDefault : start;
		long lLimit = (limit == null) ? limitDefault : limit;

		// The links pass the caller's original limit, which may be null, not the defaulted lLimit;
		// a request without limit keeps omitting it.
		links.add(create(RequestMethod.GET, "first", uri, "application/vnd.sas.collection",
				createPaginationParameters(params, null, limit)));

		if (lStart > 0) {
			links.add(create(RequestMethod.GET, "prev", uri, "application/vnd.sas.collection",
					createPaginationParameters(params, (lStart - lLimit > 0) ? (lStart - lLimit) : null, limit)));
		}

		// Example: start 0, limit 25, count 60 gives next start 25; from start 25, 25+50>60, so
		// next start is 35 and the last page stays full.
		if ((lStart + lLimit) < count) {
			links.add(create(RequestMethod.GET, "next", uri, "application/vnd.sas.collection",
					createPaginationParameters(params, (lStart + lLimit + lLimit > count) ? (count - lLimit) : (lStart + lLimit), limit)));
		}

		links.add(create(RequestMethod.GET, "last", uri, "application/vnd.sas.collection",
				createPaginationParameters(params, (count > lLimit) ? count - lLimit : null, limit)));

	}
}
