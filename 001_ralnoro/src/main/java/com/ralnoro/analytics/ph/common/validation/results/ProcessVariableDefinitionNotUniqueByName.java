/*
 * Validation result for a process variable name defined more than once in a flow; the flow and
 * variable names are handed to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableDefinitionNotUniqueByName extends
		InvalidProcessVariableDefinition {

	private static final long serialVersionUID = 1L;

	public ProcessVariableDefinitionNotUniqueByName(String flowName,
			String processVariableName) {
		super(flowName, processVariableName);
	}
}
