package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid event reference in flow
 *         definition. The event reference is identified by a flow name and an
 *         event definition name.
 * 
 */

public abstract class InvalidEventReferenceInFlowDefinition extends InvalidFlowDefinition {
	private static final long serialVersionUID = 1774055214727085729L;

	private final String _eventName;

	public String getEventName() {
		return _eventName;
	}

	/**
	 * Appends the event name after the flow name. A subclass that appends more values finds the
	 * flow name at 0 and the event name at 1.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventName);
		return c;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param eventName
	 *            String. Name of event definition.
	 */
	public InvalidEventReferenceInFlowDefinition(String flowName, String eventName) {
		// The flow name is passed up first, so it stays at index 0 of the message parameters.
		super(flowName);
		_eventName = eventName;
	}
}
