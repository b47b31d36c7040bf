// Stand-in for the maker's platform base exception: a checked exception that keeps the chain to its root cause.
package com.ralnoro.util;

public class ChainedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChainedException(String message) {
		super(message);
	}

	public ChainedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChainedException(Throwable cause) {
		super(cause);
	}

	/** The innermost cause of the chain, or this exception when it has none. */
	public Throwable getRootException() {
		Throwable root = this;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root;
	}
}
