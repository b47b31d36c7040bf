/*
 * Validation result for a process variable mapped more than once in an activity map. Only the
 * flow, activity node and variable names are filled in; the other parent arguments are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableMappedMultipleTimesInActivityMap extends
		InvalidActivityMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableMappedMultipleTimesInActivityMap(String flowName,
			String activityNodeName, String processVariableName) {
		super(flowName, activityNodeName, null, null, processVariableName, null);
	}
}
