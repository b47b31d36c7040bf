/*
 * Signals HTTP 403 for a user without permission. The message names the user as {0}, and as {1}
 * and {2} the HTTP method and URI that RESTException captured from the current request.
 */
package com.ralnoro.dcsv.rest.exceptions;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class NoPermissionForOperationException extends RESTException
{
    private static final long serialVersionUID = 7920729853348419519L;

    private final String _userName;

    public NoPermissionForOperationException(final String userName)
    {
        super(HttpStatus.FORBIDDEN);
        _userName = userName;
    }

    @Override
	public String getLocalizedMessage()
    {
        final String template = RB.getStringResource("noPermissionForOperation.fmt.txt");
        return MessageFormat.format(template, _userName, getMethod(), getUri());
    }
}
