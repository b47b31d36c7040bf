/*
 * Adds nothing to its parent, so its message parameters are just the flow name and process
 * variable name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class MultipleDefaultValuesForNonArrayProcessVariableDefinition extends InvalidProcessVariableDefinition {
	private static final long serialVersionUID = 1L;

	public MultipleDefaultValuesForNonArrayProcessVariableDefinition(String flowName, String processVariableName) {
		super(flowName, processVariableName);
	}
}
