/*
 * Base for the results of scheduled node executions. It keeps the node so it can supply a name,
 * and leaves subclasses to apply the result to a flow context through reapResult.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.SchedulableNode;

/**
 * Encapsulates the results of a scheduled flow execution.
 */

public abstract class ScheduledTaskResult {

	private final SchedulableNode _node;
	
	public ScheduledTaskResult(SchedulableNode node) {
		_node = node;
	}
	
	public String getName() {
		return _node.getName();
	}

	public abstract void reapResult(FlowExecutionContext context) throws RTDMException;

}
