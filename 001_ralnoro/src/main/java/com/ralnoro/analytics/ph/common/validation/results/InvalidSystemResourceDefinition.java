package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid system resource
 *         definition. A system resource is identified by a name.
 * 
 */

public abstract class InvalidSystemResourceDefinition extends ValidationResult {
	private static final long serialVersionUID = -7580845624922210750L;

	private final String _systemResourceName;

	public String getSystemResourceName() {
		return _systemResourceName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param systemResourceName
	 *            String. Name of system resource.
	 */
	public InvalidSystemResourceDefinition(String systemResourceName) {
		_systemResourceName = systemResourceName;
	}

	/**
	 * Creates a new list with the resource name at index 0. Resource subclasses extend this list.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = new ArrayList<Object>();
		c.add(_systemResourceName);
		return c;
	}
}
