/*
 * Final step of a path: it copies process variable values into the event response through the
 * reply mappings taken from its metadata.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;

import java.util.List;

public final class ReplyNode extends Node {
	private static final long serialVersionUID = -6079628315750674716L;
	private final List<EventVariableToProcessVariableMapType> _replyMappings;

	protected ReplyNode(FlowInitializationContext ic, Path parent, ReplyNodeType metadata) {
		super(ic, parent, metadata);
		_replyMappings = metadata.getReplyMappings();
	}

	@Override
	public void execute(FlowExecutionContext context) throws RTDMException {
		context.setEventResponseValuesFromProcessVariables(_replyMappings);
	}
	
	@Override
	protected Node getNextNode(FlowExecutionContext context) throws RTDMException {
		// Null ends the loop in Path.execute, so no node after a reply node in the same path runs.
		return null;
	}
	
	@Override
	protected FaultPath getFaultPathFromException(Exception e) {
		// Offers no handler of its own, so Path.execute falls back to the enclosing path's fault
		// mapping.
		return null;
	}
}
