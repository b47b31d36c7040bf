package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid flow definition. A flow
 *         is identified by a name.
 * 
 */

public abstract class InvalidFlowDefinition extends ValidationResult {
	private static final long serialVersionUID = -4796525387494442850L;

	private final String _flowName;

	public String getFlowName() {
		return _flowName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow.
	 */
	public InvalidFlowDefinition(String flowName) {
		_flowName = flowName;
	}

	/**
	 * Creates a new list with the flow name at index 0. Every flow-based result builds on this
	 * list, so the flow name always comes first.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = new ArrayList<Object>();
		c.add(_flowName);
		return c;
	}
}
