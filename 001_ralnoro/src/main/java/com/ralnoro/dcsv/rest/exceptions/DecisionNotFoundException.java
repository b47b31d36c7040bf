/*
 * Signals HTTP 404 for a decision id. Unlike the definition and flow variants, its message passes
 * only the id, as {0}, to the template and leaves the request URI out.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class DecisionNotFoundException extends RESTException {
	private static final long serialVersionUID = -6779628980133963196L;

	private final String _decisionId;

	public DecisionNotFoundException(final String decisionId) {
		super(HttpStatus.NOT_FOUND);
		_decisionId = decisionId;
	}

	public String getDecisionId() {
		return _decisionId;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("decisionNotFoundException.fmt.txt");
		return MessageFormat.format(template, getDecisionId());
	}
}
