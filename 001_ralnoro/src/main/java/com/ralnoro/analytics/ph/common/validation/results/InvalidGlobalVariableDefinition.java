package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid working set variable
 *         definition. A working set variable is identified by a global variable
 *         name.
 * 
 */

public abstract class InvalidGlobalVariableDefinition extends ValidationResult {
	private static final long serialVersionUID = 670755264065699949L;

	private final String _globalVariableName;

	public String getGlobalVariableName() {
		return _globalVariableName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param globalVariableName
	 *            String. Name of global variable.
	 */
	public InvalidGlobalVariableDefinition(String globalVariableName) {
		_globalVariableName = globalVariableName;
	}

	/**
	 * Creates a new list with the global variable name at index 0. It does not carry a flow name,
	 * unlike the process variable results.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = new ArrayList<Object>();
		c.add(_globalVariableName);
		return c;
	}
}
