package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid subflow node for a
 *         process flow. A subflow node is identified by: a flow name, a subflow
 *         node name, and an event name.
 * 
 */

public abstract class InvalidSubFlowNode extends InvalidFlowNode {
	private static final long serialVersionUID = 1509949429187104468L;

	private final String _eventName;

	public String getEventName() {
		return _eventName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param subFlowNodeName
	 *            String. Name of subflow node.
	 * @param eventName
	 *            String. Name of event with reply to trigger subflow node.
	 */
	public InvalidSubFlowNode(String flowName, String subFlowNodeName, String eventName) {
		super(flowName, subFlowNodeName);
		_eventName = eventName;
	}

	/**
	 * Appends the event name at index 2, after the flow and subflow node names.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventName);
		return c;
	}
}
