package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid fault path for a process
 *         flow. A fault path entry is identified by: a flow name, a node name,
 *         and a fault path name.
 * 
 */

public abstract class InvalidFaultPath extends InvalidFlowNode {
	private static final long serialVersionUID = 4435285321812002778L;

	private final String _faultPathName;

	public String getFaultPathName() {
		return _faultPathName;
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
	 */
	public InvalidFaultPath(String flowName, String nodeName, String faultPathName) {
		// Flow and node names go to the parent, so they precede the fault path name.
		super(flowName, nodeName);
		_faultPathName = faultPathName;
	}

	/**
	 * Appends the fault path name after the flow and node names, at index 2. Subclasses add their
	 * values after it.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_faultPathName);
		return c;
	}
}
