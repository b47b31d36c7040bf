package com.ralnoro.dcsv.rest.exceptions;

import org.springframework.http.HttpStatus;

/**
 * Reported as 500. Subclasses give their own message; this one gives the cause's message, if any.
 */
public class InternalServerException extends RESTException {
	private static final long serialVersionUID = 1L;

	public InternalServerException() {
		// Both constructors fix the status at 500. They differ only in the cause.
		super(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	public InternalServerException(final Throwable cause) {
		super(HttpStatus.INTERNAL_SERVER_ERROR, cause);
	}
}
