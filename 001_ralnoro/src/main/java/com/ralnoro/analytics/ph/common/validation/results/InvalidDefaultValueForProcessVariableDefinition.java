/*
 * Reports a process variable whose default value expression could not be parsed, keeping the
 * expression text and the SemanticException raised for it so both can be read through getters and
 * passed on as message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

/**
 * 
 *         Invalid default value for process variable definition.
 * 
 */

public class InvalidDefaultValueForProcessVariableDefinition extends InvalidProcessVariableDefinition {
	private static final long serialVersionUID = 1L;

	private final String _expression;

	public String getExpression() {
		return _expression;
	}

	private final SemanticException _parserError;

	public SemanticException getParserError() {
		return _parserError;
	}

	public InvalidDefaultValueForProcessVariableDefinition(String flowName, String processVariableName,
			String expression, SemanticException parserError) {
		super(flowName, processVariableName);
		_expression = expression;
		_parserError = parserError;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// The inherited list holds flow name then process variable name, so the result reads flow
		// name, variable name, expression, parser error at positions 0 to 3, and anything reading
		// parameters by position relies on that order.
		List<Object> c = super.getMessageParameters();
		c.add(_expression);
		c.add(_parserError);
		return c;
	}
}
