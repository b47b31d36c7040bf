// Stand-in for the maker's platform password encoding failure.
package com.ralnoro.util;

public class SasPasswordEncodingException extends ChainedException {
	private static final long serialVersionUID = 1L;

	public SasPasswordEncodingException(String message) {
		super(message);
	}

	public SasPasswordEncodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
