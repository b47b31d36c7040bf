package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid reply map entry for a
 *         reply node in a process flow. A map entry is identified by: a flow
 *         name, a reply node name, an event name, an event parameter name, and
 *         a process variable name.
 * 
 */

public abstract class InvalidReplyMapEntry extends InvalidReplyNode {
	private static final long serialVersionUID = -7899793421903048316L;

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
	 * @param replyNodeName
	 *            String. Name of reply node with map entry.
	 * @param eventName
	 *            String. Name of event with parameter to be mapped.
	 * @param eventParameterName
	 *            String. Name of parameter to be mapped.
	 * @param processVariableName
	 *            String. Name of process variable
	 */
	public InvalidReplyMapEntry(String flowName, String replyNodeName, String eventName, String eventParameterName,
			String processVariableName) {
		// The reply node name is passed as the node name, so it sits at index 1 of the message
		// parameters.
		super(flowName, replyNodeName, eventName);
		_eventParameterName = eventParameterName;
		_processVariableName = processVariableName;
	}

	/**
	 * Final order is flow, reply node, event, event parameter, process variable. The event
	 * parameter comes before the process variable here, the opposite of the subflow map entry.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventParameterName);
		c.add(_processVariableName);
		return c;
	}
}
