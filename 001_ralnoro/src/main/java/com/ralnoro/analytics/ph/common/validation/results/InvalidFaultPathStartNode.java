package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid fault path start node.
 *         A fault path start node is identified by: a flow name, a node name, a
 *         fault path name, and a start node name.
 * 
 */

public abstract class InvalidFaultPathStartNode extends InvalidFaultPath {
	private static final long serialVersionUID = -8398714805226611500L;

	private final String _startNodeName;

	@Override
	public String getFaultPathName() {
		return super.getFaultPathName();
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param nodeName
	 *            String. Name of node in which fault path is defined.
	 * @param faultPathName
	 *            String. Name of fault path.
	 * @param startNodeName
	 *            String. Name of start node for fault path.
	 */
	public InvalidFaultPathStartNode(String flowName, String nodeName, String faultPathName, String startNodeName) {
		// The fault path name is still stored in the parent, so it remains in the message
		// parameters.
		super(flowName, nodeName, faultPathName);
		_startNodeName = startNodeName;
	}

	/**
	 * The start node name goes at index 3, after flow, node and fault path name. The fault path
	 * name passed to the constructor stays at index 2.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_startNodeName);
		return c;
	}
}
