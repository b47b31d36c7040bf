/*
 * First step of a flow: it fills process variables from the incoming event and from global
 * variables, using the request mappings and the global-to-process mappings read from the parent
 * flow's metadata at construction.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;

import java.util.List;

public final class StartNode extends ForwardingNode {
	private static final long serialVersionUID = -1470070217379934504L;

	private final List<EventVariableToProcessVariableMapType> _eventMappings;
	private final List<GlobalVariableToProcessVariableMapType> _globalMappings;
	
	/**
	 * Requires a Flow, not any Path, because both mapping lists are read from the flow's metadata
	 * rather than from the node's own.
	 */
	protected StartNode(FlowInitializationContext ic, Flow parent, ForwardingNodeType metadata) {
		super(ic, parent, metadata);
		_eventMappings = parent.getFlowMetadata().getRequestMappings();
		_globalMappings = parent.getFlowMetadata().getGlobalVariableToProcessVariableMappings();
	}
	
	@Override
	public void execute(FlowExecutionContext context) throws RTDMException {
		context.setProcessVariableValuesFromEventAndGlobals(_globalMappings, _eventMappings);
	}

}
