// Stand-in for the maker's connection factory failure.
package com.ralnoro.services.connection;

import com.ralnoro.util.ChainedException;

public class ConnectionFactoryException extends ChainedException {
	private static final long serialVersionUID = 1L;

	public ConnectionFactoryException(String message) {
		super(message);
	}
}
