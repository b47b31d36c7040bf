/*
 * Validation result for a sub-flow map entry that names an undefined process variable. The flow,
 * node and variable names are set; the event and event parameter slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedBySubFlowMapNotFound extends
		InvalidSubFlowMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedBySubFlowMapNotFound(String flowName,
			String subFlowNodeName, String processVariableName) {
		super(flowName, subFlowNodeName, null, processVariableName, null);
	}
}
