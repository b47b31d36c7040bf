/*
 * Validation result for a transition that has no name; the flow, node and transition names go to
 * the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class TransitionMissingName extends InvalidTransition {

	private static final long serialVersionUID = 1L;

	public TransitionMissingName(String flowName, String nodeName,
			String transitionName) {
		super(flowName, nodeName, transitionName);
	}
}
