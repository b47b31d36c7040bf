package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid subflow map entry for a
 *         process flow. A map entry is identified by: a flow name, a subflow
 *         node name, an event name, a process variable name and an event
 *         parameter name.
 * 
 */

public abstract class InvalidSubFlowMapEntry extends InvalidSubFlowNode {
	private static final long serialVersionUID = 807226181424539768L;

	private final String _processVariableName;

	public String getProcessVariableName() {
		return _processVariableName;
	}

	private final String _eventParameterName;

	public String getEventParameterName() {
		return _eventParameterName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param subFlowNodeName
	 *            String. Name of subflow node.
	 * @param eventName
	 *            String. Name of event associated to subflow node.
	 * @param processVariableName
	 *            String. Name of process variable with data to map.
	 * @param eventParameterName
	 *            String. Name of event parameter with mapped data.
	 */
	public InvalidSubFlowMapEntry(String flowName, String subFlowNodeName, String eventName,
			String processVariableName, String eventParameterName) {
		// The subflow node name is passed as the node name to the flow node parent.
		super(flowName, subFlowNodeName, eventName);
		_processVariableName = processVariableName;
		_eventParameterName = eventParameterName;
	}

	/**
	 * Order is flow, subflow node, event, process variable, event parameter. The process variable
	 * precedes the event parameter, the opposite of the reply and request map entries.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_processVariableName);
		c.add(_eventParameterName);
		return c;
	}
}
