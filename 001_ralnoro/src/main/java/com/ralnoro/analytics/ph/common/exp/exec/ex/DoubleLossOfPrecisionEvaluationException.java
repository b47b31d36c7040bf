package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when a Double-datatype argument is converted to a long integer for an array reference.
 */
public class DoubleLossOfPrecisionEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	public DoubleLossOfPrecisionEvaluationException(String expression) {
		this(expression, null);
	}

	public DoubleLossOfPrecisionEvaluationException(String expression, Throwable nestedException) {
		super(nestedException);
		// Replaces any argument from the cause with the expression whose double value was
		// converted to a long.
		setMessageArguments(new Object[] {expression});
	}

}
