/*
 * Signals HTTP 400 for a variable value that failed validation. The template gets the variable id
 * as {0}, the request URI as {1}, the rejected value as {2} and the validation error text as {3}.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class InvalidVariableValueException extends RESTException {
	private static final long serialVersionUID = 5491885090648638782L;

	private final String _id;
	private final String _value;
	private final String _errorMessage;

	public InvalidVariableValueException(final String id, final String value, final String errorMessage) {
		super(HttpStatus.BAD_REQUEST);
		_id = id;
		_value = value;
		_errorMessage = errorMessage;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("invalidVariableValue.fmt.txt");
		return MessageFormat.format(template, _id, getUri(), _value, _errorMessage);
	}
}
