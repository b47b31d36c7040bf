/*
 * Carries only the flow and node names, which become its two message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class NoInboundTransitionFoundForNode extends InvalidFlowNode {
	private static final long serialVersionUID = 1L;

	public NoInboundTransitionFoundForNode(String flowName, String nodeName) {
		super(flowName, nodeName);
	}
}
