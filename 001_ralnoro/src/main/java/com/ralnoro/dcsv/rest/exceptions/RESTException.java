/*
 * Base of the REST errors, pairing each exception with an HTTP status and the URI and method of
 * the request in progress. Every constructor reads RequestInfo when the exception is built.
 * Subclasses that show the URI or method in their messages therefore report the request that was
 * current at construction, not when the message is read. Subclasses choose the status, such as
 * 404, 400, 403 or 409, by the constructor they call.
 */
package com.ralnoro.dcsv.rest.exceptions;

import com.ralnoro.dcsv.rest.util.RequestInfo;

import org.springframework.http.HttpStatus;

public abstract class RESTException extends Exception {
	private static final long serialVersionUID = -439533345669849037L;

	private final String _uri;
	private final String _method;
	private final HttpStatus _status;

	public String getUri() {
		return _uri;
	}

	public String getMethod() {
		return _method;
	}

	public HttpStatus getStatus() {
		return _status;
	}

	public RESTException(final HttpStatus status) {
		super();
		_uri = RequestInfo.getUri();
		_method = RequestInfo.getMethod();
		_status = status;
	}

	public RESTException(final HttpStatus status, final String message, final Throwable cause) {
		super(message, cause);
		_uri = RequestInfo.getUri();
		_method = RequestInfo.getMethod();
		_status = status;
	}

	public RESTException(final HttpStatus status, final String message) {
		super(message);
		_uri = RequestInfo.getUri();
		_method = RequestInfo.getMethod();
		_status = status;
	}

	public RESTException(final HttpStatus status, final Throwable cause) {
		super(cause);
		_uri = RequestInfo.getUri();
		_method = RequestInfo.getMethod();
		_status = status;
	}
}
