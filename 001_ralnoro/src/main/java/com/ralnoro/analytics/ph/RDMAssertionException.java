/*
 * Concrete unchecked RTDMException built from a message, a cause, or both; it attaches no context
 * lines.
 */
package com.ralnoro.analytics.ph;

public class RDMAssertionException extends RTDMException {

	public RDMAssertionException(String msg) {
		super(msg);
	}
	
	public RDMAssertionException(Throwable cause) {
		super(cause);
	}
	
	public RDMAssertionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
