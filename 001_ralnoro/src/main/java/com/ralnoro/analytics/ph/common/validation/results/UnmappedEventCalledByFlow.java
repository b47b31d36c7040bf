/*
 * Reports a flow that calls an event with no mapping. It keeps the event name, returns it from a
 * getter, and adds it after the parent's message arguments, so the flow-level arguments come
 * first.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class UnmappedEventCalledByFlow extends InvalidFlowDefinition {
	private static final long serialVersionUID = 1L;
	private final String _eventName;

	public String getEventName() {
		return _eventName;
	}

	public UnmappedEventCalledByFlow(String flowName, String eventName) {
		super(flowName);
		this._eventName = eventName;
	}

	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_eventName);
		return c;
	}
}
