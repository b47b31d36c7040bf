/*
 * Tracks a manager's scheduled and completed lists from outside, and queues a snapshot of the
 * completed futures whenever the two lists have the same size. The constructor registers with the
 * manager and checks once, under the manager's completed-list lock, so tasks that finished
 * beforehand are counted. update repeats the check. Callers then block on get, or its timed form,
 * to receive the values.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Observes a concurrent execution manager and collects its tasks once all scheduled tasks have completed.
 */

public class RTDMConcurrentExecutionObserver<V> implements Observer {

	private final RTDMConcurrentExecutionManager<V> _manager;
	private final BlockingQueue<List<Future<V>>> _completionQueue;

	public RTDMConcurrentExecutionObserver(RTDMConcurrentExecutionManager<V> manager) {
		_completionQueue = new LinkedBlockingQueue<List<Future<V>>>();
		_manager = manager;
		_manager.addObserver(this);
		// Holding the same lock the manager's done hook uses keeps the list sizes from changing
		// while the check and the copy run.
		synchronized (_manager.getCompletedTasks()) {
			doComplete();			// this is in the case something's already done
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only the manager given at construction is accepted; a call from any other Observable is
		// treated as an assertion failure.
		if (o != _manager)
			throw new RDMAssertionException("Incorrect observable");
		doComplete();
	}

	private boolean isComplete() {
		// Unlike the manager, there is no waiting flag, so with nothing scheduled and nothing
		// completed this is already true and an empty batch is queued.
		return (_manager.getScheduledTasks().size() == _manager.getCompletedTasks().size());
	}

	private void doComplete() {
		if (isComplete()) {
			List<Future<V>> tasks = new ArrayList<Future<V>>(_manager.getCompletedTasks().size());
			tasks.addAll(_manager.getCompletedTasks());
			_completionQueue.add(tasks);
		}
	}

	/**
	 * Values come back in completion order; a failed task raises ExecutionException from task.get.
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
	 * A null from poll means nothing was queued within the timeout.
	 */
	public List<V> get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
		List<Future<V>> tasks = _completionQueue.poll(timeout, unit);

		if (tasks == null)
			throw new TimeoutException();

		return extractResults(tasks);
	}
	
}
