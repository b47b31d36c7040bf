package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid flow node. A flow node
 *         is identified by a flow name and a node name.
 * 
 */

public abstract class InvalidFlowNode extends InvalidFlowDefinition {
	private static final long serialVersionUID = 6146929293785333281L;

	private final String _nodeName;

	public String getNodeName() {
		return _nodeName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow.
	 * @param nodeName
	 *            String. Name of node.
	 */
	public InvalidFlowNode(String flowName, String nodeName) {
		super(flowName);
		_nodeName = nodeName;
	}

	/**
	 * The node name follows the flow name at index 1. Node, transition, fault, reply and subflow
	 * results all rely on this position.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_nodeName);
		return c;
	}
}
