/*
 * Spring MVC interceptor whose preHandle copies the request URI, method, Content-Type and Accept
 * list into thread-locals. Code handling the request on the same thread can then read them
 * statically. getHelper wraps the current thread's values in a MediaTypeHelper for picking
 * response media types. afterCompletion removes them all and resets LinkFactory's per-request base
 * URL.
 */
package com.ralnoro.dcsv.rest.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Interceptor that per request stores the uri, method, content type and accept types. 
 */
public class RequestInfo implements HandlerInterceptor {
    private static final Logger _logger = LogManager.getLogger(RequestInfo.class);

    /**
     * Values are visible only on the thread that ran preHandle and are null elsewhere or after
     * clear.
     */
    private static ThreadLocal<String> _uriStore = new ThreadLocal<>();
    private static ThreadLocal<String> _methodStore = new ThreadLocal<>();
    private static ThreadLocal<MediaType> _contentTypeStore = new ThreadLocal<>();
    private static ThreadLocal<List<MediaType>> _acceptTypesStore = new ThreadLocal<>();

    public static String getUri() {
        return _uriStore.get();
    }
    public static void setUri(String uri) {
        _uriStore.set(uri);
    }

    public static String getMethod() {
        return _methodStore.get();
    }
    public static void setMethod(String method) {
        _methodStore.set(method);
    }

    public static MediaType getContentType() {
        return _contentTypeStore.get();
    }
    public static void setContentType(MediaType contentType) {
        _contentTypeStore.set(contentType);
    }

    public static List<MediaType> getAcceptTypes() {
        return _acceptTypesStore.get();
    }
    public static void setAcceptTypes(List<MediaType> acceptTypes) {
        _acceptTypesStore.set(acceptTypes);
    }

    /**
     * Builds a fresh helper from the current thread's values on each call. preHandle must have
     * run, since the helper's response-type method iterates the accept list and fails on null.
     */
    public static MediaTypeHelper getHelper() {
        return new MediaTypeHelper(getContentType(), getAcceptTypes());
    }

    /**
     * Resetting the request base URL makes links built later on a reused thread fall back to the
     * shared base URL.
     */
    public static void clear() {
        _uriStore.remove();
        _methodStore.remove();
        _contentTypeStore.remove();
        _acceptTypesStore.remove();
        LinkFactory.setRequestBaseUrl(null);
    }

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
        // Runs after the handler finishes, including when it threw, as long as preHandle returned
        // true.
        clear();
		HandlerInterceptor.super.afterCompletion(request, response, handler, ex);
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		HandlerInterceptor.super.postHandle(request, response, handler, modelAndView);
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // getRequestURI excludes the query string.
        setUri(request.getRequestURI());
        setMethod(request.getMethod());

        if (_logger.isTraceEnabled()) {
            _logger.trace("Calling method " + getMethod() + " at " + getUri());
        }

        ServletServerHttpRequest sRequest = new ServletServerHttpRequest(request);
        HttpHeaders headers = sRequest.getHeaders();
        // Spring returns null when Content-Type is absent and an empty list when Accept is absent.
        // With an empty list the helper falls back to JSON.
        setContentType(headers.getContentType());
        setAcceptTypes(headers.getAccept());
        if (_logger.isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            MediaType contentType = headers.getContentType();
            if (contentType != null) {
                // A missing version parameter is logged as "null".
                sb.append("Content-Type:" + contentType.getType() + " subType:" + contentType.getSubtype() + " version:"+ contentType.getParameter("version"));
            }
            sb.append("\nAccept:");
            for (MediaType mediaType : headers.getAccept()) {
                sb.append("\n    Type:" + mediaType.getType() + " subType:" + mediaType.getSubtype() +  " version:"+ mediaType.getParameter("version"));
            }

            _logger.trace(sb.toString());
        }
 
		// The default returns true, so handling continues.
		return HandlerInterceptor.super.preHandle(request, response, handler);
	}
}
