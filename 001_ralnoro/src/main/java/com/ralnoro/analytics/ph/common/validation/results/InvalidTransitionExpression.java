/*
 * Reports a transition rule expression that could not be parsed, adding the SemanticException to
 * the flow, node, transition and expression names kept by its parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

/**
 * 
 *         Invalid transition expression.
 * 
 */

public class InvalidTransitionExpression extends InvalidTransitionRule {
	private static final long serialVersionUID = 1L;

	private final SemanticException _parserError;

	public SemanticException getParserError() {
		return _parserError;
	}

	public InvalidTransitionExpression(String flowName, String nodeName, String transitionName, String expression,
			SemanticException parserError) {
		super(flowName, nodeName, transitionName, expression);
		_parserError = parserError;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// The parent list is flow name, source node name, transition name, expression, so the
		// parser error lands fifth, at index 4.
		List<Object> c = super.getMessageParameters();
		c.add(_parserError);
		return c;
	}
}
