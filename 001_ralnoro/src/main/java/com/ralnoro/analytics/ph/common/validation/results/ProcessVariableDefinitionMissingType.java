/*
 * Validation result for a process variable definition with no type; the flow and variable names
 * are passed straight to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableDefinitionMissingType extends
		InvalidProcessVariableDefinition {

	private static final long serialVersionUID = 1L;

	public ProcessVariableDefinitionMissingType(String flowName,
			String processVariableName) {
		super(flowName, processVariableName);
	}
}
