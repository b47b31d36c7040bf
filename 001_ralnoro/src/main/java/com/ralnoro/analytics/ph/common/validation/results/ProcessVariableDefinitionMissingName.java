/*
 * Validation result for a process variable definition that has no name; the flow and variable
 * names go to the parent unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableDefinitionMissingName extends InvalidProcessVariableDefinition {

	private static final long serialVersionUID = 1L;

	public ProcessVariableDefinitionMissingName(String flowName,
			String processVariableName) {
		super(flowName, processVariableName);
	}
}
