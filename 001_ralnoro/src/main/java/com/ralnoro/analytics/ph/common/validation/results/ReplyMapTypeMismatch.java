/*
 * Reports a reply map entry whose event parameter and process variable differ in data type or
 * array-ness. It keeps both types and both array flags next to the names held by the parent, and
 * getMessageParameters adds those four values to the parent's message arguments.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.LocalizableParens;

import java.util.List;

public class ReplyMapTypeMismatch extends InvalidReplyMapEntry {

	private static final long serialVersionUID = 1L;
	private final DataTypes _eventParameterType;
	private final DataTypes _processVariableType;
	private final boolean _isEventParameterArray;
	private final boolean _isProcessVariableArray;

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

	public ReplyMapTypeMismatch(String flowName, String replyNodeName,
			String eventName, String eventParameterName,
			String processVariableName, DataTypes eventParameterType,
			DataTypes processVariableType, boolean isEventParameterArray,
			boolean isProcessVariableArray) {
		// The names go to the parent in its order: flow, reply node, event, event parameter,
		// process variable. The sub-flow variant uses a different order for the last two.
		super(flowName, replyNodeName, eventName, eventParameterName,
				processVariableName);

		this._eventParameterType = eventParameterType;
		this._processVariableType = processVariableType;
		this._isEventParameterArray = isEventParameterArray;
		this._isProcessVariableArray = isProcessVariableArray;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// Appends to the parent's arguments in a fixed order: event parameter type, process
		// variable type, then the two array flags, each wrapped by LocalizableParens. Reordering
		// these lines changes which value each argument position holds.
		List<Object> c = super.getMessageParameters();
		c.add(_eventParameterType);
		c.add(_processVariableType);
		c.add(LocalizableParens.valueOf(_isEventParameterArray));
		c.add(LocalizableParens.valueOf(_isProcessVariableArray));
		return c;
	}
}
