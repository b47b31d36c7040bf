/*
 * Validation result for a transition that has no destination node name. All four names are passed
 * to the parent unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class TransitionMissingDestinationNodeName extends
		InvalidDestinationNode {

	private static final long serialVersionUID = 1L;

	public TransitionMissingDestinationNodeName(String flowName,
			String nodeName, String transitionName, String destinationNodeName) {
		super(flowName, nodeName, transitionName, destinationNodeName);
	}

}
