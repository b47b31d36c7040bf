package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid event definition. An
 *         event is identified by a name.
 * 
 */

public abstract class InvalidEventDefinition extends ValidationResult {
	private static final long serialVersionUID = 944412157308854106L;

	private final String _eventName;

	public String getEventName() {
		return _eventName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param eventName
	 *            String. Name of event.
	 */
	public InvalidEventDefinition(String eventName) {
		_eventName = eventName;
	}

	/**
	 * Starts a new list with the event name at index 0. Subclasses append to this list, so the
	 * event name stays first in every event result.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = new ArrayList<Object>();
		c.add(_eventName);
		return c;
	}
}
