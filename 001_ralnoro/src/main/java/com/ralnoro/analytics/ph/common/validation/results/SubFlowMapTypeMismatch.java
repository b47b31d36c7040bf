/*
 * Reports a sub-flow map entry whose process variable and event parameter differ in data type or
 * array-ness. Each member lists the process variable before the event parameter, the reverse of
 * the request and reply mismatch results, and the message arguments follow that same order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.LocalizableParens;

import java.util.List;

public class SubFlowMapTypeMismatch extends InvalidSubFlowMapEntry {

	private static final long serialVersionUID = 1L;
	private final DataTypes _processVariableType;
	private final DataTypes _eventParameterType;
	private final boolean _isProcessVariableArray;
	private final boolean _isEventParameterArray;

	public DataTypes getProcessVariableType() {
		return _processVariableType;
	}

	public DataTypes getEventParameterType() {
		return _eventParameterType;
	}

	public boolean isProcessVariableArray() {
		return _isProcessVariableArray;
	}

	public boolean isEventParameterArray() {
		return _isEventParameterArray;
	}

	public SubFlowMapTypeMismatch(String flowName, String subFlowNodeName,
			String eventName, String processVariableName,
			String eventParameterName, DataTypes processVariableType,
			DataTypes eventParameterType, boolean isProcessVariableArray,
			boolean isEventParameterArray) {
		// The parent's order here is flow, sub-flow node, event, process variable, then event
		// parameter.
		super(flowName, subFlowNodeName, eventName, processVariableName,
				eventParameterName);
		this._processVariableType = processVariableType;
		this._eventParameterType = eventParameterType;
		this._isProcessVariableArray = isProcessVariableArray;
		this._isEventParameterArray = isEventParameterArray;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// Appends the process variable type, the event parameter type, and then the two array
		// flags wrapped by LocalizableParens, with the variable flag first.
		List<Object> c = super.getMessageParameters();
		c.add(_processVariableType);
		c.add(_eventParameterType);
		c.add(LocalizableParens.valueOf(_isProcessVariableArray));
		c.add(LocalizableParens.valueOf(_isEventParameterArray));
		return c;
	}
}
