package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid flow reference. A flow
 *         reference is identified by: a configuration name and a flow name. The
 *         configuration name is the name of the project within which the flow
 *         is loaded. The flow name is the name of the flow to be loaded.
 * 
 */

public abstract class InvalidFlowReference extends InvalidConfiguration {
	private static final long serialVersionUID = -8349155912178269477L;

	private final String _flowName;

	public String getFlowName() {
		return _flowName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param configurationName
	 *            String. Configuration within which the flow is loaded.
	 * @param flowName
	 *            String. Name of flow definition.
	 */
	public InvalidFlowReference(String configurationName, String flowName) {
		// The configuration name is the project the flow is loaded in; the parent holds it.
		super(configurationName);
		_flowName = flowName;
	}

	/**
	 * Appends the flow name after whatever the configuration parent supplies. The configuration
	 * name is passed to that parent.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_flowName);
		return c;
	}
}
