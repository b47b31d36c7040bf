package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception thrown when a calculation using a date time function is out of range. This can also happen when an argument to a date time function is out of
 * range.
 */
public class DateTimeRangeException extends ParserException {
	static final long serialVersionUID = -1L;

	public DateTimeRangeException() {
		this(null);
	}
	
	public DateTimeRangeException(Throwable nestedException) {
		// Extends ParserException directly; with a null cause no message arguments are set here.
		super(nestedException);
	}

}
