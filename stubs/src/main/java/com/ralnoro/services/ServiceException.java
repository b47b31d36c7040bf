// Stand-in for the maker's platform service exception: the checked failure of a platform service call.
package com.ralnoro.services;

import com.ralnoro.util.ChainedException;

public class ServiceException extends ChainedException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
