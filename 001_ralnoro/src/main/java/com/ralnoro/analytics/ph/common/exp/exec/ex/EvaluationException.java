/*
 * Base of the evaluation exceptions; with a non-null cause it stores that cause's message as its
 * single message argument.
 */
package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Base class for all evaluation exceptions.
 */
public class EvaluationException extends ParserException {

	private static final long serialVersionUID = -536804884L;

	protected EvaluationException() {
	}
	
	public EvaluationException(Throwable cause) {
		super(cause);

		// With a null cause no message arguments are set here, so subclasses set their own.
		if (null != cause) {
			setMessageArguments(new Object[] { cause.getMessage() });
		}
	}

}
