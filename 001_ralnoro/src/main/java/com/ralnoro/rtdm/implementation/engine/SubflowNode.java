/*
 * Calls another flow by event name as a schedulable step. Setup builds a child event context from
 * this flow's process variables through the request mappings; the task runs that context through
 * the flow context's executor; reapResults copies the child's event response back into process
 * variables through the reply mappings. Being schedulable, the call can run concurrently or inline
 * under a timeout.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;

import java.util.List;

public final class SubflowNode extends SchedulableNode<EventExecutionContext> {
	private static final long serialVersionUID = -3349349277718287098L;
	private final String _eventName;
	private final List<ProcessVariableToEventVariableMapType> _requestMappings;
	private final List<ProcessVariableToEventVariableMapType> _replyMappings;
	
	protected SubflowNode(FlowInitializationContext ic, Path parent, SubFlowCallNodeType metadata) {
		super(ic, parent, metadata);
		_eventName = metadata.getEventName();
		_requestMappings = metadata.getRequestMappings();
		_replyMappings = metadata.getReplyMappings();
	}

	@Override
	protected void _execute(FlowExecutionContext context, EventExecutionContext childContext) throws RTDMException {
		context.getExecutor().execute(childContext);
	}
	
	@Override
	protected EventExecutionContext _setupContext(FlowExecutionContext context) throws RTDMException {
		return context.createSubflowCallContext(_eventName, _requestMappings);
	}
	
	@Override
	public void reapResults(FlowExecutionContext context, EventExecutionContext childContext) throws RTDMException {
		// Reads the response from the child context, so it gives meaningful values only after
		// _execute has run on that same context.
		context.setProcessVariablesValuesFromEventResponse(childContext.getEventResponse(), _replyMappings);
	}
	
	@Override
	public String toString() {
		return super.toString() + ", type=subflow, eventName: "+_eventName;
	}
}
