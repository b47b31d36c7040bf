/*
 * Carries a list of details about invalid active items as an InternalServerException. Its message
 * does not use them; it fills the template's {0} only with the repository name, which
 * AdminAPIRequestInfo returns at the moment the message is read.
 */
package com.ralnoro.dcsv.rest.exceptions;

import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;

import java.text.MessageFormat;
import java.util.List;

public class InvalidActiveItemsException extends InternalServerException {
	private static final long serialVersionUID = -1756176559597959116L;

	private final List<String> _details;

	public InvalidActiveItemsException(final List<String> details) {
		super();
		_details = details;
	}

	public List<String> getDetails() {
		return _details;
	}

	@Override
	public String getLocalizedMessage() {
		final String template = RB.getStringResource("invalidActiveItems.fmt.txt");
		return MessageFormat.format(template, AdminAPIRequestInfo.getRepositoryName());
	}
}
