/*
 * Reports a global variable whose value expression could not be parsed, keeping the expression
 * text and the SemanticException alongside the variable name held by its parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

/**
 * 
 *         Invalid value for global variable definition.
 * 
 */

public class InvalidValueForGlobalVariableDefinition extends InvalidGlobalVariableDefinition {
	private static final long serialVersionUID = 1L;

	private final String _expression;

	public String getExpression() {
		return _expression;
	}

	private final SemanticException _parserError;

	public SemanticException getParserError() {
		return _parserError;
	}

	public InvalidValueForGlobalVariableDefinition(String globalVariableName, String expression,
			SemanticException parserError) {
		super(globalVariableName);
		_expression = expression;
		_parserError = parserError;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// The parent list holds just the global variable name, so the result is variable name,
		// expression, parser error at positions 0 to 2.
		List<Object> c = super.getMessageParameters();
		c.add(_expression);
		c.add(_parserError);
		return c;
	}
}
