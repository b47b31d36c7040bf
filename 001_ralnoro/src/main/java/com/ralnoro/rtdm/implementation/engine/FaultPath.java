/*
 * Gives a flow an alternate path to run after processing fails. It finds its start node by name
 * among its own nodes and fails construction if none matches. When run, it marks the context as
 * faulted before walking its nodes. Because it offers no fault path of its own, a failure inside
 * it cannot redirect to another fault path.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;

/**
 * FaultPath is a path executed when processing of an underlying default path fails.
 */
public class FaultPath extends Path {
	private static final long serialVersionUID = -7101490154904220006L;
	
	private final Node _startNode;
	
	protected FaultPath(FlowInitializationContext ic, FaultPathDefinitionType metadata) {
		super(ic, metadata.getName(), metadata.getDisplayName(), MetadataUtils.getDestinationNodes(metadata));
		// The start node must be one of this path's destination nodes, found by name.
		_startNode = getNode(metadata.getStartNodeName());
		if (_startNode == null)
			throw new RDMAssertionException("Missing start node " + metadata.getStartNodeName() + " for fault path: " + getDecoratedName());
	}
	
	@Override
	protected Node getStartNode() {
		return _startNode;
	}
	
	@Override
	protected FaultPath getFaultPathFromException(Exception e) {
		return null;	//We don't handle exceptions thrown during fault paths.
	}
	
	@Override
	public void execute(FlowExecutionContext context) throws RTDMException {
		// Set before the path runs, so every node in it sees the faulted state.
		context.setFaulted(true);
		super.execute(context);
	}
	
	@Override
	public String toString() {
		return "FaultPath: " + getDecoratedName() + ", Startnode: " + _startNode;
	}

}
