/*
 * Reports a long result beyond the long range, turning the error type into bound text such as ">
 * 9223372036854775807" and storing it with the expression as message arguments.
 */
package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.RDMAssertionException;

/**
 * Exception thrown when an overflow or underflow of a long integer value occurs during arithmetic.
 */
public class IntegerOverflowEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	/**
	 * Values for errorType; OVERFLOW selects the Long.MAX_VALUE text, UNDERFLOW the Long.MIN_VALUE
	 * text.
	 */
	public static final int OVERFLOW = 1;
	public static final int UNDERFLOW = 2;
	
	public IntegerOverflowEvaluationException(String expression, int errorType) {
		this(expression, errorType, null);
	}
	
	public IntegerOverflowEvaluationException(String expression, int errorType, Throwable nestedException) {
		super(nestedException);

		String errorString = null;
		if (errorType == OVERFLOW) {
			// 9223372036854775807
			errorString = "> " + Long.MAX_VALUE;
		}
		else if (errorType == UNDERFLOW) {
			// -9223372036854775808
			errorString = "< " + Long.MIN_VALUE;
		}
		else {
			// Any other errorType throws instead, so callers must pass one of the two constants.
			throw new RDMAssertionException("Unrecognized error type in IntegerOverflowEvaluationException");
		}
		setMessageArguments(new Object[] { expression, errorString });
	}

}
