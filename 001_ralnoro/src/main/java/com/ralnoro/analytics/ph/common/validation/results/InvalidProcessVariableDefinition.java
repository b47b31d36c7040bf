package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid process variable
 *         definition. A process variable is identified by a flow name and a
 *         process variable name.
 * 
 */

public abstract class InvalidProcessVariableDefinition extends InvalidFlowDefinition {
	private static final long serialVersionUID = -2551464649636143400L;

	private final String _processVariableName;

	public String getProcessVariableName() {
		return _processVariableName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param processVariableName
	 *            String. Name of variable.
	 */
	public InvalidProcessVariableDefinition(String flowName, String processVariableName) {
		super(flowName);
		_processVariableName = processVariableName;
	}

	/**
	 * Appends the process variable name at index 1, after the flow name. Subclasses such as the
	 * default value result add their values after it.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_processVariableName);
		return c;
	}
}
