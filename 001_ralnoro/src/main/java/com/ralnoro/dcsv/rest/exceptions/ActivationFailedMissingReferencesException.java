/*
 * Reports an activation refused with HTTP 403 because references are missing. The message fills
 * the activationFailedMissingReferences template with each detail string as a positional argument:
 * the first detail is {0}, the second {1}, and so on.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.http.HttpStatus;

public class ActivationFailedMissingReferencesException extends RESTException {
	private static final long serialVersionUID = 2022852205376325481L;

	private final List<String> _details;

	public ActivationFailedMissingReferencesException(final List<String> details) {
		super(HttpStatus.FORBIDDEN);
		_details = details;
	}

	public List<String> getDetails() {
		return _details;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("activationFailedMissingReferences.fmt.txt");
		return MessageFormat.format(template, _details.toArray());
	}
}
