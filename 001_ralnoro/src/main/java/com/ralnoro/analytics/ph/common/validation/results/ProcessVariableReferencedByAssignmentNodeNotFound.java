/*
 * Validation result for an assignment node that refers to an undefined process variable. The flow,
 * node and variable names are set, and the last parent argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedByAssignmentNodeNotFound extends
		InvalidAssignmentNodeEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedByAssignmentNodeNotFound(String flowName,
			String nodeName, String processVariableName) {
		super(flowName, nodeName, processVariableName, null);
	}
}
