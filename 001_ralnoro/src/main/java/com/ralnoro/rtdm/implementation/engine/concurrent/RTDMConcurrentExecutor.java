/*
 * Runs flow work on a thread pool within a per-flow time budget, measured from the flow context's
 * start time. executeWithTimeOut runs one callable and waits for the remaining budget.
 * scheduleTask and awaitCompletion work as a pair: scheduled tasks collect in a manager stored on
 * the context, and awaitCompletion waits for all of them, returns their results, then cancels and
 * clears the manager so the next round starts fresh. Failures are reported as RTDMException. When
 * the budget runs out, it throws RTDMTimeoutException and sets the context's timed-out flag.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.RTDMTimeoutException;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A flow-specific helper class to issue concurrent flow execution tasks and
 * wait for them.
 *
 */

public class RTDMConcurrentExecutor {

	private static final Logger _logger = LogManager.getLogger(RTDMConcurrentExecutor.class);

	private final ThreadPoolExecutor _threadExecutor;
	private final long _systemTimeOut;

	public RTDMConcurrentExecutor(ThreadPoolExecutor threadExecutor, long systemTimeOut) {
		_threadExecutor = threadExecutor;
		_systemTimeOut = systemTimeOut;
	}
	
	/**
	 * A faulted context always gets the system timeout, even when a flow event timeout is enabled;
	 * otherwise the flow's effective event timeout applies whenever it is enabled.
	 */
	public long getTimeAllowed(FlowExecutionContext context) {
		if (context.hasFaulted()) {
			return _systemTimeOut;
		} else if (context.isFlowEventTimeOutEnabled()) {
			return context.getEffectiveFlowEventTimeOutMilliSeconds();
		} else {
			// timeOut is not enabled, set the timeout duration to system timeout
			return _systemTimeOut;
		}
	}

	/**
	 * @param context
	 * @return time used in milli seconds
	 */
	public long getTimeUsed(FlowExecutionContext context) {
		// Measured in wall-clock milliseconds since the context started, so time spent in earlier
		// steps of the same flow counts against the budget.
		long startTime = context.getStartTime();
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * @param context
	 * @return time remaining in milli seconds
	 */
	public long getTimeRemaining(FlowExecutionContext context) {
		// Goes negative once the budget is spent.
		return getTimeAllowed(context) - getTimeUsed(context);
	}

	public <T> T executeWithTimeOut(Callable<T> task, FlowExecutionContext context) throws RTDMException {
		
		long timeAllowed = getTimeAllowed(context);
		long used = getTimeUsed(context);
		
		// Checked before submitting, so no task is started once the budget is used up.
		if (used >= timeAllowed)
			throw new RTDMTimeoutException("Execution with timeout did not complete in: " + timeAllowed + "ms");
		
		// Example: 500 ms allowed and 120 ms used leaves 380 ms to wait for the result.
		long remaining = timeAllowed - used;

		Future<T> result = _threadExecutor.submit(task);
		
		try
		{
			try {
				return result.get(remaining, TimeUnit.MILLISECONDS);
			} catch (ExecutionException e) {
				// Unwraps the task's own exception, so the outer handlers add context to an
				// RTDMException or wrap anything else.
				throw e.getCause();
			} catch (TimeoutException e) {
				context.setTimedOut(true);
				throw new RTDMTimeoutException("Execution with timeout did not complete in: " + timeAllowed + "ms");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RTDMException("Execution with timeout cancelled.", e, task.toString());
			} finally {
				// Runs on every exit. cancel(false) does not interrupt a task still running after
				// a timeout, and has no effect on one that has already finished.
				result.cancel(false);
			}
		} catch (RTDMException e) {
			e.addContext(task.toString());
			throw e;
		} catch (Throwable t) {
			throw new RTDMException("Execution with timeout failed.", t, task.toString());
		}
	}
	
	public void scheduleTask(Callable<ScheduledTaskResult> task, FlowExecutionContext context) {
			// The manager is created on first use for each context and shared by every task
			// scheduled until awaitCompletion clears it.
			RTDMConcurrentExecutionManager<ScheduledTaskResult> manager = context.getManager();
			if (manager == null) {
				manager = new RTDMConcurrentExecutionManager<ScheduledTaskResult>(_threadExecutor);
				context.setManager(manager);
			}
			manager.submit(task);
	}

	public List<ScheduledTaskResult> awaitCompletion(FlowExecutionContext context) throws RTDMException {
		// A round with no scheduled tasks yields an empty result instead of an error.
		if (context.getManager() == null)
			return new ArrayList<ScheduledTaskResult>(); // nothing was scheduled since the last wait
		long timeAllowed = getTimeAllowed(context);
		long used = getTimeUsed(context);
		
		if (used >= timeAllowed) {
			// When the budget is already spent, pending tasks are cancelled and the manager is
			// dropped before throwing, so the next round of scheduling starts with a new manager.
			context.getManager().cancelAll();
			context.setManager(null);
			throw new RTDMTimeoutException("Execution of concurrent nodes did not complete in: " + timeAllowed + "ms");
		}
		
		long remaining = timeAllowed - used;

		new RTDMConcurrentExecutionObserver<ScheduledTaskResult>(context.getManager());
		
		try
		{
			try {
				// Waiting is enabled only here, so the manager produces its batch once every task
				// submitted so far has ended; the wait is bounded by the remaining budget.
				context.getManager().enableWaiting();
				return context.getManager().get(remaining, TimeUnit.MILLISECONDS);
			} catch (ExecutionException e) {
				throw e.getCause();
			} catch (TimeoutException e) {
				context.setTimedOut(true);
				throw new RTDMTimeoutException("Execution of concurrent nodes did not complete in: " + timeAllowed + "ms");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RTDMException("Execution of concurrent nodes cancelled.", e, context.toString());
			} finally {
				// Clearing the manager in finally, on success or failure, means the next
				// scheduleTask call starts a new round.
				context.getManager().cancelAll();
				context.setManager(null);
			}
		} catch (RTDMException e) {
			e.addContext(context.toString());
			throw e;
		} catch (Throwable t) {
			throw new RTDMException("Exception awaiting concurrent execution.", t, context.toString());
		}
	}
	
	public void release() {
		_logger.info("RTDMConcurrentExecutor shutting down.");
		// shutdown stops new submissions but lets queued and running tasks finish, and does not
		// wait for them.
		_threadExecutor.shutdown();
		_logger.info("RTDMConcurrentExecutor shutdown complete.");
	}

	public ThreadPoolExecutor getThreadExecutor() {
		return _threadExecutor;
	}

	public long getSystemTimeOut() {
		return _systemTimeOut;
	}

}
