/*
 * Defines a regular node-walking flow, the counterpart of DS2Flow. Execution begins at a StartNode
 * built from the flow metadata. The flow's fault path is chosen by asking that start node which
 * fault path matches a given exception. It also keeps the flow and event metadata for callers of
 * FlowExecutionInterface, and reports itself as not a DS2 flow.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;

/**
 * Flow is a path of nodes entered through its start node.
 */
public class Flow extends Path implements FlowExecutionInterface {
	private static final long serialVersionUID = 8409004322350698993L;
	
	private final FlowDefinition _flowMetadata;
	private final EventDefinition _eventMetadata;
	private final StartNode _startNode;
	
	public Flow(FlowInitializationContext ic, FlowDefinition flowMetadata, EventDefinition eventMetadata) {
		super(ic, flowMetadata.getName(), flowMetadata.getDisplayName(), MetadataUtils.getDestinationNodes(flowMetadata));
		_flowMetadata = flowMetadata;
		_eventMetadata = eventMetadata;
		// Built after super returns; it receives this flow and the start-node metadata.
		_startNode = new StartNode(ic, this, flowMetadata.getStartNode());
	}
	
	@Override
	protected Node getStartNode() {
		return _startNode;
	}

	/**
	 * @see FlowExecutionInterface#getFlowMetadata()
	 */
	@Override
	public FlowDefinition getFlowMetadata() {
		return _flowMetadata;
	}
	
	/**
	 * @see FlowExecutionInterface#getEventMetadata()
	 */
	@Override
	public EventDefinition getEventMetadata() {
		return _eventMetadata;
	}
	
	/**
	 * @see FlowExecutionInterface#getEventName()
	 */
	@Override
	public String getEventName() {
		return _flowMetadata.getEventName();
	}

	@Override
	protected FaultPath getFaultPathFromException(Exception e) {
		// Fault handling for the whole flow is decided by the start node; a null result means no
		// fault path applies.
		return getStartNode().getFaultPathFromException(e);
	}

	@Override
	public String toString() {
		return "Flow: " + getDecoratedName();
	}

	@Override
	public boolean isDS2Flow() {
		// False here and true in DS2Flow, so callers can tell the two kinds of flow apart.
		return false;
	}
}
