/*
 * Validation result for an activity map entry that names a process variable the flow does not
 * define. Only the flow, node and variable names are filled in; the rest are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedByActivityMapNotFound extends
		InvalidActivityMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedByActivityMapNotFound(String flowName,
			String activityNodeName, String processVariableName) {
		super(flowName, activityNodeName, null, null, processVariableName, null);
	}
}
