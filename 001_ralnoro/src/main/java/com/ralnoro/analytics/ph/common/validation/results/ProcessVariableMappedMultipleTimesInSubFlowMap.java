/*
 * Validation result for a process variable mapped more than once in a sub-flow map. The flow, node
 * and variable names are set; the event and event parameter slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableMappedMultipleTimesInSubFlowMap extends
		InvalidSubFlowMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableMappedMultipleTimesInSubFlowMap(String flowName,
			String subFlowNodeName, String processVariableName) {
		super(flowName, subFlowNodeName, null, processVariableName, null);
	}
}
