/*
 * Base for a single step inside a path: each node keeps the path that created it and, after
 * running, tells Path.execute which node comes next, where null ends the walk.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.FlowNodeType;

public abstract class Node extends NodePathBase {
	private static final long serialVersionUID = -4463652395223645681L;
	protected static final String ANY_EXCEPTION = "AnyException";
	
	/**
	 * The owning path, fixed at construction; the initialization context is accepted by the
	 * constructor but not kept.
	 */
	private final Path _parent;
	
	protected Node(FlowInitializationContext ic, Path parent, FlowNodeType metadata) {
		super(metadata.getName(), metadata.getDisplayName());
		_parent = parent;
	}
	
	protected Path getParent() {
		return _parent;
	}
	
	protected abstract Node getNextNode(FlowExecutionContext context) throws RTDMException;
	
    public String toString() {
        return "Node: " + getDecoratedName();
    }
}
