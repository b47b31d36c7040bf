package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid transition. A flow
 *         transition is identified by: a flow name, a node name, and a
 *         transition name.
 * 
 */

public abstract class InvalidTransition extends InvalidFlowNode {
	private static final long serialVersionUID = -6052590915095063005L;

	private final String _transitionName;

	public String getTransitionName() {
		return _transitionName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param nodeName
	 *            String. Name of source node for the transition.
	 * @param transitionName
	 *            String. Name of transition.
	 */
	public InvalidTransition(String flowName, String nodeName, String transitionName) {
		super(flowName, nodeName);
		_transitionName = transitionName;
	}

	/**
	 * The transition name is at index 2, after flow and source node. Rule and destination
	 * subclasses append after it.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_transitionName);
		return c;
	}
}
