package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid transition rule. A
 *         transition rule is identified by: a flow name, a source node name, a
 *         transition name, and an expression. Note that by definition an
 *         unconditional transition has an expression that is empty or null.
 * 
 */

public abstract class InvalidTransitionRule extends InvalidTransition {
	private static final long serialVersionUID = 7642165346001935900L;

	private final String _expression;

	public String getExpression() {
		return _expression;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param nodeName
	 *            String. Name of source node for the transition.
	 * @param transitionName
	 *            String. Name of transition.
	 * @param expression
	 *            String. Transition rule.
	 */
	public InvalidTransitionRule(String flowName, String nodeName, String transitionName, String expression) {
		super(flowName, nodeName, transitionName);
		_expression = expression;
	}

	/**
	 * The expression is appended even when it is null or empty, as for an unconditional
	 * transition. This keeps later positions fixed.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_expression);
		return c;
	}
}
