/*
 * Adds no state of its own; its only message parameter is the global variable name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class MultipleValuesForNonArrayGlobalVariableDefinition extends InvalidGlobalVariableDefinition {
	private static final long serialVersionUID = 1L;

	public MultipleValuesForNonArrayGlobalVariableDefinition(String globalVariableName) {
		super(globalVariableName);
	}
}
