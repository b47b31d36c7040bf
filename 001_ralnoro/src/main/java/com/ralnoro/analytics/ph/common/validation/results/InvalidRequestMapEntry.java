package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid request map entry. A
 *         request map entry is identified by: a flow name, an event name, an
 *         event parameter name, and a process variable name.
 * 
 */

public abstract class InvalidRequestMapEntry extends InvalidEventReferenceInFlowDefinition {
	private static final long serialVersionUID = 3300389257311474627L;

	private final String _eventParameterName;

	public String getEventParameterName() {
		return _eventParameterName;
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
	 * @param eventName
	 *            String. Name of event definition with parameter to be mapped.
	 * @param eventParameterName
	 *            String. Name of parameter to be mapped.
	 * @param processVariableName
	 *            String. Name of target process variable.
	 */
	public InvalidRequestMapEntry(String flowName, String eventName, String eventParameterName,
			String processVariableName) {
		// The flow and event names go to the parent, so they fill indexes 0 and 1.
		super(flowName, eventName);
		_eventParameterName = eventParameterName;
		_processVariableName = processVariableName;
	}

	/**
	 * Order is flow, event, event parameter, process variable. There is no node name here, because
	 * this result sits under the event reference in the flow, not under a node.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventParameterName);
		c.add(_processVariableName);
		return c;
	}
}
