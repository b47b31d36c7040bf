/*
 * Wraps the cause of a failed decision creation in an InternalServerException. It keeps the
 * decision id and identity so the message template can show them as {0} and {1}.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

public class InternalServerErrorWhileCreatingDecisionException extends InternalServerException {
	private static final long serialVersionUID = 3426943599247287428L;

	private final String _decisionId;
	private final String _identity;

	public InternalServerErrorWhileCreatingDecisionException(
			final String decisionId,
			final String identity,
			final Throwable cause) {
		super(cause);
		_decisionId = decisionId;
		_identity = identity;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("internalServerErrorWhileCreatingDecisionException.fmt.txt");
		return MessageFormat.format(template, _decisionId, _identity);
	}
}
