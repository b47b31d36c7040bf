package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid destination node. A
 *         destination node is identified by a node name.
 * 
 */

public abstract class InvalidDestinationNode extends InvalidTransition {
	private static final long serialVersionUID = -4262048964159101299L;

	private final String _destinationNodeName;

	public String getDestinationNodeName() {
		return _destinationNodeName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow.
	 * @param nodeName
	 *            String. Name of source node.
	 * @param transitionName
	 *            String. Name of transition to destination node.
	 * @param destinationNodeName
	 *            String. Name of destination node.
	 */
	public InvalidDestinationNode(String flowName, String nodeName, String transitionName, String destinationNodeName) {
		// The source node and transition name go to the parent, so both stay in the message
		// parameters ahead of the destination.
		super(flowName, nodeName, transitionName);
		_destinationNodeName = destinationNodeName;
	}

	/**
	 * The destination node name goes last, after flow, source node and transition name. The full
	 * order is flow, node, transition, destination.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_destinationNodeName);
		return c;
	}
}
