/*
 * Runs a node's work either in the background or inline under a time limit. execute wraps the work
 * in a task built around a child context that the subclass prepares; concurrent nodes only
 * schedule the task with the concurrent executor, while the others run it through
 * executeWithTimeOut and reap its result into the flow context straight away. Subclasses supply
 * the three steps: set up the child context, execute with it inside the task, and reapResults to
 * copy results back.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.SchedulableNodeType;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.engine.concurrent.ScheduledTaskResult;
import com.ralnoro.rtdm.implementation.engine.concurrent.ScheduledTaskResultImpl;

import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.ThreadContext;

public abstract class SchedulableNode<T extends ChildContext> extends ForwardingNode {
	private static final long serialVersionUID = -7007683902347146039L;
	private final boolean _isConcurrent;

	public SchedulableNode(FlowInitializationContext ic, Path parent, SchedulableNodeType metadata) {
		super(ic, parent, metadata);
		_isConcurrent = metadata.isConcurrent();
	}

	public boolean isConcurrent() {
		return _isConcurrent;
	}
	
	@Override
	public final void execute(FlowExecutionContext context) throws RTDMException {
		final RTDMConcurrentExecutor executor = context.getRtdmConcurrentExecutor();
		// In the concurrent branch this method does not reap any result.
		if (isConcurrent()) {
			Callable<ScheduledTaskResult> task = getTask(context);
			executor.scheduleTask(task, context);
		} else {
			Callable<ScheduledTaskResult> task = getTask(context);
			ScheduledTaskResult result = executor.executeWithTimeOut(task, context);
			result.reapResult(context);
		}
	}
	
	private Callable<ScheduledTaskResult> getTask(final FlowExecutionContext context) throws RTDMException {
		// Recorded when the task is built, so toString can show the gap between scheduling and the
		// start of execution.
		final long scheduledTime = System.currentTimeMillis();
		// The child context is created on the calling thread before the task is scheduled or run,
		// so setup failures surface from execute itself.
		final T childContext = _setupContext(context);
		final SchedulableNode<T> node = this;
		// Snapshot of the caller's logging context map, replayed on whichever thread runs the task
		// so that its log lines carry the same keys.
		final Map<String, String> contextMap = ThreadContext.getContext();
		
		Callable<ScheduledTaskResult> retVal = new Callable<ScheduledTaskResult>() {
			
			// Stays 0 until call starts, so toString on a task that has not run yet shows
			// Executed:0.
			long executionTime;
			
			@Override
			public ScheduledTaskResult call() throws RTDMException  {
				try {
					// Clearing first drops any keys already present on the running thread before
					// the snapshot is applied.
					ThreadContext.clearMap();
					ThreadContext.putAll(contextMap);
					executionTime = System.currentTimeMillis();
					_execute(context, childContext);
					return new ScheduledTaskResultImpl<T>(node, childContext);
				} finally {
					// Removes both the map and the stack, so the thread is left with no diagnostic
					// context after the task, even when the work throws.
					ThreadContext.clearAll();
				}
			}
			
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append("Schedulable Node: ");
				sb.append(node.getDecoratedName());
				sb.append(" Scheduled:");
				sb.append(scheduledTime);
				sb.append(" Executed:");
				sb.append(executionTime);
				return(sb.toString());
			}
		};
		return retVal;
	}
	
	protected abstract T _setupContext(final FlowExecutionContext context) throws RTDMException;
	
	protected abstract void _execute(final FlowExecutionContext newContext, final T childContext) throws RTDMException;
	
	public abstract void reapResults(final FlowExecutionContext context, final T childContext) throws RTDMException ;
}
