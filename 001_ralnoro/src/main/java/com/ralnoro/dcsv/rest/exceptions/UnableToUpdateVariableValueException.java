/*
 * Signals an HTTP 409 conflict for the given variable id, filling the unableToUpdateVariableValue
 * template with the id as {0} and the request URI captured at construction as {1}.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class UnableToUpdateVariableValueException extends RESTException {
	private static final long serialVersionUID = -6523086048128486040L;

	private final String _id;

	public UnableToUpdateVariableValueException(final String id) {
		super(HttpStatus.CONFLICT);
		_id = id;
	}

	public String getId() {
		return _id;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("unableToUpdateVariableValue.fmt.txt");
		return MessageFormat.format(template, _id, getUri());
	}
}
