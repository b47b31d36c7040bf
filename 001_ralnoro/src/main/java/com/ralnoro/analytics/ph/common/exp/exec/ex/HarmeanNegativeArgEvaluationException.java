package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when a negative number is passed as an argument to the harmean() aggregate function.
 */
public class HarmeanNegativeArgEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	public HarmeanNegativeArgEvaluationException() {
		this(null);
	}
	
	public HarmeanNegativeArgEvaluationException(Throwable nestedException) {
		// No own arguments; with a cause, the message carries the cause's message as its only
		// argument.
		super(nestedException);
	}

}
