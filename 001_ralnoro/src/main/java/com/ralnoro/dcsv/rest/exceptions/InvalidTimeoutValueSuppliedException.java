/*
 * Signals HTTP 400 for a timeout value rejected for the given id. The template receives the
 * timeout as {0} and the id as {1}, the reverse of the constructor's order.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class InvalidTimeoutValueSuppliedException extends RESTException {
	private static final long serialVersionUID = 7593046486061457916L;

	private final String _id;
	private final String _timeout;

	public InvalidTimeoutValueSuppliedException(final String id, final String timeout) {
		super(HttpStatus.BAD_REQUEST);
		_id = id;
		_timeout = timeout;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("invalidTimeoutValueSupplied.fmt.txt");
		return MessageFormat.format(template, _timeout, _id);
	}
}
