package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when a date format is invalid.
 */
public class DateFormatInvalidEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	private final String m_fmt;

	/**
	 * Exception thrown when a date format is invalid: No nested exception.
	 * @param fmt
	 *            Invalid date format.
	 */
	public DateFormatInvalidEvaluationException(String fmt) {
		this(fmt,null);
	}

	/**
	 * Exception thrown when a date format is invalid: With a nested exception.
	 * @param fmt
	 *            Invalid date format.
	 * @param cause
	 *            The nested exception.
	 */
	public DateFormatInvalidEvaluationException(String fmt, Throwable cause) {
		super(cause);
		m_fmt = fmt;
		// The format is kept in a field as well as in the message arguments, replacing any
		// argument taken from the cause.
		setMessageArguments(new Object[] {m_fmt});
	}

}
