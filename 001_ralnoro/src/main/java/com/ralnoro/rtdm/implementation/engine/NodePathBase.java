/*
 * Common base for nodes and paths: it keeps a name and display name that never change, and
 * declares the two operations the engine calls on both, running with a flow execution context and
 * choosing a fault path for an exception.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;

import java.io.Serializable;

public abstract class NodePathBase  implements Serializable {
	private static final long serialVersionUID = -7328828409828102854L;
	protected static final String ANY_EXCEPTION = "AnyException";
	private final String _name;
	private final String _displayName;

	protected NodePathBase(String name, String displayName) {
		_name = name;
		_displayName = displayName;
	}
	
	public final String getName() {
		return _name;
	}
	
	public String getDisplayName() {
		return _displayName;
	}
	
	/**
	 * Gives e.g. "n1[Check credit]" for name n1 and display name Check credit, and is used in log
	 * and error text.
	 */
	protected String getDecoratedName() {
		return _name + "[" + _displayName + "]";
	}
	
	public abstract void execute(final FlowExecutionContext context) throws RTDMException;
	
	protected abstract FaultPath getFaultPathFromException(Exception e);
}
