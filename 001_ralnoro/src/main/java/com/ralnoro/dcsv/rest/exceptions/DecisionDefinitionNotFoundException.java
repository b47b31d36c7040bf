/*
 * Signals HTTP 404 for a decision definition id. The message fills its template with the id as {0}
 * and, as {1}, the request URI that RESTException captured when the exception was built.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class DecisionDefinitionNotFoundException extends RESTException {
	private static final long serialVersionUID = 222260231086461560L;

	private final String _decisionId;

	public DecisionDefinitionNotFoundException(final String decisionId) {
		super(HttpStatus.NOT_FOUND);
		_decisionId = decisionId;
	}

	public String getDecisionId() {
		return _decisionId;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("decisionDefinitionNotFound.fmt.txt");
		return MessageFormat.format(template, _decisionId, getUri());
	}
}
