/*
 * Reports a request map entry whose event parameter and process variable disagree in data type or
 * in whether each is an array. Both types and both flags are kept, exposed through getters, and
 * added to the parent's message arguments.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.LocalizableParens;

import java.util.List;

public class RequestMapTypeMismatch extends InvalidRequestMapEntry {

	private static final long serialVersionUID = 1L;
	private final DataTypes _eventParameterType;
	private final DataTypes _processVariableType;
	private final boolean _isEventParameterArray;
	private final boolean _isProcessVariableArray;

	public RequestMapTypeMismatch(String flowName, String eventName,
			String eventParameterName, String processVariableName,
			DataTypes eventParameterType, DataTypes processVariableType,
			boolean isEventParameterArray, boolean isProcessVariableArray) {
		// Unlike the reply variant, there is no node name: the parent takes the flow, event, event
		// parameter and process variable names.
		super(flowName, eventName, eventParameterName, processVariableName);

		this._eventParameterType = eventParameterType;
		this._processVariableType = processVariableType;
		this._isEventParameterArray = isEventParameterArray;
		this._isProcessVariableArray = isProcessVariableArray;
	}

	public DataTypes getEventParameterType() {
		return _eventParameterType;
	}

	public DataTypes getProcessVariableType() {
		return _processVariableType;
	}

	public boolean isEventParameterArray() {
		return _isEventParameterArray;
	}

	public boolean isProcessVariableArray() {
		return _isProcessVariableArray;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// Adds the event parameter type, then the process variable type, then both array flags as
		// LocalizableParens values. It follows the same argument order as the reply map mismatch.
		List<Object> c = super.getMessageParameters();
		c.add(_eventParameterType);
		c.add(_processVariableType);
		c.add(LocalizableParens.valueOf(_isEventParameterArray));
		c.add(LocalizableParens.valueOf(_isProcessVariableArray));
		return c;
	}
}
