/*
 * Validation result for a sub-flow node with no event name; the names are passed to the parent
 * unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SubFlowNodeMissingEventName extends InvalidSubFlowNode {

	private static final long serialVersionUID = 1L;

	public SubFlowNodeMissingEventName(String flowName, String subFlowNodeName,
			String eventName) {
		super(flowName, subFlowNodeName, eventName);
	}
}
