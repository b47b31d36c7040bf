// Stand-in for the maker's platform login failure.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

public class UserInitializationException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public UserInitializationException(String message) {
		super(message);
	}
}
