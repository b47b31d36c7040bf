/*
 * Reports a user defined function whose method expression could not be parsed, keeping the
 * expression text and the SemanticException next to the activity and method names handed to its
 * parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

/**
 * 
 *         Invalid user defined function.
 * 
 */

public class InvalidUserDefinedFunction extends InvalidActivityMethodDefinition {
	private static final long serialVersionUID = 1454518596013061220L;

	/**
	 * Has no getter, so this text reaches callers only through getMessageParameters.
	 */
	private final String _methodExpression;

	private final SemanticException _parserError;

	public SemanticException getParserError() {
		return _parserError;
	}

	public InvalidUserDefinedFunction(String activityName, String methodName, String methodExpression,
			SemanticException parserError) {
		super(activityName, methodName);
		_methodExpression = methodExpression;
		_parserError = parserError;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// Both values are appended after whatever the parent supplies, so the expression and the
		// parser error are always the last two parameters, in that order.
		List<Object> c = super.getMessageParameters();
		c.add(_methodExpression);
		c.add(_parserError);
		return c;
	}
}
