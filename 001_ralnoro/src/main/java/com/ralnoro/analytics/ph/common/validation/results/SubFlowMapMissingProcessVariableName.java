/*
 * Validation result for a sub-flow map entry with no process variable name. The value fills the
 * process variable slot, and the event slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SubFlowMapMissingProcessVariableName extends
		InvalidSubFlowMapEntry {

	private static final long serialVersionUID = 1L;

	public SubFlowMapMissingProcessVariableName(String flowName,
			String subFlowNodeName, String processVariableName) {
		super(flowName, subFlowNodeName, null, processVariableName, null);
	}
}
