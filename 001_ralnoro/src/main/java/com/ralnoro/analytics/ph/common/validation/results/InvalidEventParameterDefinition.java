package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid event parameter
 *         definition. An event parameter is identified by an event name and a
 *         parameter name.
 * 
 */

public abstract class InvalidEventParameterDefinition extends InvalidEventDefinition {
	private static final long serialVersionUID = 3592965587547858112L;

	private final String _parameterName;

	public String getParameterName() {
		return _parameterName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param eventName
	 *            String. Name of event definition.
	 * @param parameterName
	 *            String. Name of parameter.
	 */
	public InvalidEventParameterDefinition(String eventName, String parameterName) {
		super(eventName);
		_parameterName = parameterName;
	}

	/**
	 * Puts the parameter name at index 1, after the event name from the parent.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_parameterName);
		return c;
	}
}
