package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid reply node for an event
 *         in a process flow. A reply node is identified by: a flow name, a
 *         reply node name, and an event name.
 * 
 */

public abstract class InvalidReplyNode extends InvalidFlowNode {
	private static final long serialVersionUID = 6671936812802826155L;

	private final String _eventName;

	public String getEventName() {
		return _eventName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param replyNodeName
	 *            String. Name of reply node.
	 * @param eventName
	 *            String. Name of event associated to reply node.
	 */
	public InvalidReplyNode(String flowName, String replyNodeName, String eventName) {
		// The reply node name is stored as the generic node name from the parent.
		super(flowName, replyNodeName);
		_eventName = eventName;
	}

	/**
	 * Appends the event name at index 2, after the flow name and the reply node name.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventName);
		return c;
	}
}
