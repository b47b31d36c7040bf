package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid global map entry. A
 *         global map entry is identified by: a flow name, a global variable
 *         name, and a process variable name.
 * 
 */

public abstract class InvalidGlobalMapEntry extends InvalidFlowDefinition {
	private static final long serialVersionUID = 7935980633131245285L;

	private final String _globalVariableName;

	public String getGlobalVariableName() {
		return _globalVariableName;
	}

	private final String _processVariableName;

	public String getProcessVariableName() {
		return _processVariableName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param globalVariableName
	 *            String. Name of global variable.
	 * @param processVariableName
	 *            String. Name of process variable.
	 */
	public InvalidGlobalMapEntry(String flowName, String globalVariableName, String processVariableName) {
		// Only the flow name goes to the parent; both variable names are kept here.
		super(flowName);
		_globalVariableName = globalVariableName;
		_processVariableName = processVariableName;
	}

	/**
	 * Order is flow name, global variable name, process variable name. The global name comes
	 * before the process name, the reverse of no other class here.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_globalVariableName);
		c.add(_processVariableName);
		return c;
	}
}
