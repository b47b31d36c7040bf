/*
 * Runs callables on a supplied executor and hands back their results as one batch, once every
 * submitted task has ended and a caller has signalled that it is ready to wait. submit wraps each
 * task in a WrappedFuture and records it as scheduled. When a future ends, its done hook appends
 * it to the completed list. Completion is checked both in done and in enableWaiting, each time
 * under the completed list's lock. When the flag is set and the two lists have the same size, a
 * snapshot of the completed futures goes onto a blocking queue, which get and the timed get take
 * and unwrap.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a simple manager of callables that allows for asymmetrical scheduling and completion.
 */

public class RTDMConcurrentExecutionManager<V> extends Observable {
	
	/**
     * Enables getting notified on the completion of a task
     */

    public class WrappedFuture extends FutureTask<V> {

        public WrappedFuture(Callable<V> callable) {
            super(callable);
        }
        
        /**
         * FutureTask calls done once the task ends, whether it returned, threw or was cancelled,
         * so cancelled tasks also count towards completion.
         */
        @Override
        protected void done() {
        	// Locking on the completed list makes the append and the completion check atomic with
        	// respect to enableWaiting, so whichever of the two runs last sees the final counts.
        	synchronized (_completedTasks) {
        		_completedTasks.add(this);
        		notifyObservers(_completedTasks);
        		doComplete();
        	}
        }
        
    }

	private static final Logger _logger = LogManager.getLogger(RTDMConcurrentExecutionManager.class);

	private final ExecutorService _threadExecutor;
	private final List<WrappedFuture> _scheduledTasks;
	private final List<WrappedFuture> _completedTasks;
	/**
	 * Read and written only under the completed list's lock; until it is set, no batch is produced
	 * even if every task has finished.
	 */
	private boolean _waitingForCompletion = false;
	private final BlockingQueue<List<Future<V>>> _completionQueue;

	public RTDMConcurrentExecutionManager(ExecutorService threadExecutor) {
		_completionQueue = new LinkedBlockingQueue<List<Future<V>>>();
		_threadExecutor = threadExecutor;
		_completedTasks = new ArrayList<WrappedFuture>();
		_scheduledTasks = new ArrayList<WrappedFuture>();
	}

	public Future<V> submit(Callable<V> task) {
		if (task == null) 
			throw new NullPointerException("Task cannot be null.");

		WrappedFuture wrappedFuture = new WrappedFuture(task);
		_scheduledTasks.add(wrappedFuture);
		_threadExecutor.execute(wrappedFuture);
		return wrappedFuture;
	}

	/**
	 * Meant to be called after the last submit. It covers the case where every task finished
	 * before waiting began, because done would then have seen the flag unset.
	 */
	public void enableWaiting() {
		synchronized (_completedTasks) {
			_waitingForCompletion = true;
			notifyObservers(_completedTasks);
			doComplete();
		}
	}

	/**
	 * cancel(false) does not interrupt running tasks; tasks not yet started are cancelled, and
	 * their done hook still adds them to the completed list.
	 */
	public void cancelAll() {
		for (WrappedFuture task : _scheduledTasks) {
			task.cancel(false);
		}
	}

	protected List<WrappedFuture> getScheduledTasks() {
		return _scheduledTasks;
	}

	protected List<WrappedFuture> getCompletedTasks() {
		return _completedTasks;
	}

	private boolean isComplete() {
		// Example: with three submitted, two done and waiting enabled, this gives false; when the
		// third finishes, both sizes are 3 and it returns true.
		return _waitingForCompletion && (getScheduledTasks().size() == getCompletedTasks().size());
	}

	private void doComplete() {
		if (isComplete()) {
			// A copy is queued so the consumer's list is unaffected by later additions to the
			// completed list.
			List<Future<V>> tasks = new ArrayList<Future<V>>(getCompletedTasks().size());
			tasks.addAll(getCompletedTasks());
			_completionQueue.add(tasks);
		}
	}

	/**
	 * Values follow completion order, not submission order. A task that threw makes get throw
	 * ExecutionException, and a cancelled one makes it throw CancellationException.
	 */
	private List<V> extractResults(List<Future<V>> tasks) throws ExecutionException, InterruptedException {
		List<V> retVal = new ArrayList<V>();
		for (Future<V> task : tasks) {
			retVal.add(task.get());
		}
		return retVal;
	}

	public List<V> get() throws ExecutionException, InterruptedException {
		return extractResults(_completionQueue.take());
	}

	/**
	 * A null from poll means no batch arrived within the timeout.
	 */
	public List<V> get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
		List<Future<V>> tasks = _completionQueue.poll(timeout, unit);

		if (tasks == null)
			throw new TimeoutException();

		return extractResults(tasks);
	}
	
}
