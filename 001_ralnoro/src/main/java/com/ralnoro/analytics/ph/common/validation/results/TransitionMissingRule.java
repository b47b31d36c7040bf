/*
 * Validation result for a transition that has no rule. The flow, node and transition names and the
 * expression are passed through.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class TransitionMissingRule extends InvalidTransitionRule {

	private static final long serialVersionUID = 1L;

	public TransitionMissingRule(String flowName, String nodeName,
			String transitionName, String expression) {
		super(flowName, nodeName, transitionName, expression);
	}
}
