package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid fault map entry for a
 *         process flow. A fault map entry is identified by: a flow name, a node
 *         name, an error name and a fault path name.
 * 
 */

public abstract class InvalidFaultMapEntry extends InvalidFlowNode {
	private static final long serialVersionUID = -5449193317917459253L;

	private final String _errorName;

	public String getErrorName() {
		return _errorName;
	}

	private final String _faultPathName;

	// Returns the fault path name.
	public String getProcessVariableName() {
		return _faultPathName;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param flowName
	 *            String. Name of flow definition.
	 * @param nodeName
	 *            String. Name of node with fault map entry.
	 * @param errorName
	 *            String. Name of error.
	 * @param faultPathName
	 *            String. Name of fault path.
	 */
	public InvalidFaultMapEntry(String flowName, String nodeName, String errorName, String faultPathName) {
		// Flow and node names are stored by the parent and come first in the message parameters.
		super(flowName, nodeName);
		_errorName = errorName;
		_faultPathName = faultPathName;
	}

	/**
	 * Order is flow, node, error name, fault path name. The fault path name is the last of the
	 * four entries. Reordering these adds changes which value each message position shows.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		List<Object> c = super.getMessageParameters();
		c.add(_errorName);
		c.add(_faultPathName);
		return c;
	}
}
