package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception thrown when an invalid date time interval value is passed in to a function that expects a valid one. For example, if a function expects
 * 'year03' as an argument and it gets 'Mar/84' as an argument then this exception is thrown.
 */
public class DateTimeIntervalFormatException extends ParserException {
	static final long serialVersionUID = -1L;

	private String m_detailMsg;
	
	public DateTimeIntervalFormatException(String detailMsg) {
		this(detailMsg,null);
	}
	
	public DateTimeIntervalFormatException(String detailMsg, Throwable cause) {
		super(cause);
		m_detailMsg = detailMsg;
		// Extends ParserException directly, not EvaluationException, so it is not caught as an
		// evaluation error. The detail text replaces any argument from the cause.
		setMessageArguments(new Object[] {m_detailMsg});
	}

}
