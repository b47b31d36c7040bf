/*
 * Signals HTTP 404 for a variable id, filling the variableNotFound template with the id as {0} and
 * the request URI captured at construction as {1}.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class VariableNotFoundException extends RESTException {
	private static final long serialVersionUID = 222260231086461560L;

	private final String _id;

	public VariableNotFoundException(final String id) {
		super(HttpStatus.NOT_FOUND);
		_id = id;
	}

	public String getId() {
		return _id;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("variableNotFound.fmt.txt");
		return MessageFormat.format(template, _id, getUri());
	}
}
