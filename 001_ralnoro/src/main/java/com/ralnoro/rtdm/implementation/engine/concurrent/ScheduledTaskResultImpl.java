/*
 * Pairs a schedulable node with the child context its scheduled execution worked in. On
 * reapResult, it passes the flow context and that child context back to the node's reapResults.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.engine.ChildContext;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.SchedulableNode;

/**
 * Encapsulates the results of a scheduled flow execution.
 */

public class ScheduledTaskResultImpl<T extends ChildContext> extends ScheduledTaskResult {

	private final T _childContext;
	/**
	 * Kept here as well as in the base class, with its generic type, so reapResults can receive a
	 * child context of type T.
	 */
	private final SchedulableNode<T> _node;
	
	public ScheduledTaskResultImpl(SchedulableNode<T> node, T childContext) {
		super(node);
		_node = node;
		_childContext = childContext;
	}

	@Override
	public void reapResult(FlowExecutionContext context) throws RTDMException {
		_node.reapResults(context, _childContext);
	}

	@Override
	public String toString() {
		return "ScheduledTaskResultImpl: " +
				"Node: " + _node.toString() + " " +
				"DetailContext: " + _childContext.toString();
	}

}
