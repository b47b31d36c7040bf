/*
 * Records the rejected type name for a process variable; the type name has no getter and is
 * exposed only as a message parameter.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class ProcessVariableDefinitionInvalidType extends InvalidProcessVariableDefinition {
	private static final long serialVersionUID = 1L;

	private final String _typeName;

	public ProcessVariableDefinitionInvalidType(String flowName, String processVariableName, String typeName) {
		super(flowName, processVariableName);
		_typeName = typeName;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// Yields flow name, process variable name, type name at positions 0 to 2.
		List<Object> c = super.getMessageParameters();
		c.add(_typeName);
		return c;
	}
}
