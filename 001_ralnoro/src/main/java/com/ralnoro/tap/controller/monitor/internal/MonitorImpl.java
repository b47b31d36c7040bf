/*
 * Coordinates statistics collection across a set of engine controllers and a real-time statistics
 * repository. initialize builds one controller per engine from the cluster repository, loads a
 * cache of already stored activity names and starts a single-threaded writer. Unless the interval
 * is -1, it also schedules a periodic check that prunes old records and collects statistics while
 * counters are on. Engine queries run on the injected executor, each call bounded by the query
 * timeout, and persistence is handed to the writer. Reads go straight to the repository, and
 * initialize must run before collectStatistics because it creates the writer and the cache.
 */
package com.ralnoro.tap.controller.monitor.internal;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.data.ClusterRepository;
import com.ralnoro.tap.controller.data.RealtimeStatisticsRepository;
import com.ralnoro.tap.controller.engine.EngineController;
import com.ralnoro.tap.controller.engine.EngineControllerFactory;
import com.ralnoro.tap.controller.monitor.Monitor;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonitorImpl implements Monitor {

	// max length of activity method field.
	private static int MAX_ACTIVITY_METHOD_NAME = 256;

	private static Logger _logger = LogManager.getLogger(MonitorImpl.class);

	private final ClusterRepository _clusterRepository;
	private final RealtimeStatisticsRepository _realtimeStatisticsRepository;
	private final EngineControllerFactory _engineControllerFactory;
	/**
	 * Shared pool for all engine queries; each use of it is bounded by _engineQueryTimeoutSeconds.
	 */
	private final ExecutorService _executorService;
	private final int _statisticsCheckIntervalSeconds;
	private final int _engineQueryTimeoutSeconds;
	// should we write records with 0 values?
	// this property is used to adjust the volume of data stored in the repository
	private boolean _writeZeroes = false;

	/**
	 * When true, each scheduled run first deletes records older than _keepRecordsForDays.
	 */
	private boolean _clearOldRecords = true;

	/**
	 * Retention period in days used by the scheduled run; 30 unless set.
	 */
	private int _keepRecordsForDays = 30;
	/**
	 * Filled by initialize, which clears it first, so a repeated initialize replaces the
	 * controllers rather than adding to them.
	 */
	private final List<EngineController> _engines = new ArrayList<>();

	/**
	 * Cache of activity details already stored, null until initialize or clearRecordsOlderThan
	 * loads it. collectStatistics passes it to truncateAndEliminateDuplicateNames, which adds
	 * unseen keys and drops entries that match it, so only new or changed activity names are sent
	 * on.
	 */
	private Map<String, SystemStatistics.ActivityDetails> _activityMetadata = null;

	/**
	 * Null whenever no periodic check is running, so shutdownStatisticsCheck can be called more
	 * than once.
	 */
	private ScheduledExecutorService _statisticsCheckScheduler = null;
	/**
	 * Single-threaded, so queued statistics writes run one at a time in the order submitted;
	 * created in initialize.
	 */
	private ExecutorService _statisticsWriter = null;

	/**
	 * Create a new Monitor object.
	 * @param clusterRepository
	 * @param realtimeStatisticsRepository
	 * @param engineControllerFactory
	 * @param statisticsCheckIntervalSeconds
	 */
	public MonitorImpl(
			ClusterRepository clusterRepository,
			RealtimeStatisticsRepository realtimeStatisticsRepository,
			EngineControllerFactory engineControllerFactory,
			ExecutorService executorService,
			int statisticsCheckIntervalSeconds,
			int engineQueryTimeoutSeconds) {
		// Only stores dependencies; nothing is contacted or scheduled until initialize runs.
		_clusterRepository = clusterRepository;
		_realtimeStatisticsRepository = realtimeStatisticsRepository;
		_engineControllerFactory = engineControllerFactory;
		_executorService = executorService;
		_statisticsCheckIntervalSeconds = statisticsCheckIntervalSeconds;
		_engineQueryTimeoutSeconds = engineQueryTimeoutSeconds;
	}

	public boolean isWriteZeroes() {
		return _writeZeroes;
	}

	public void setWriteZeroes(boolean writeZeroes) {
		_writeZeroes = writeZeroes;
	}

	public boolean isClearOldRecords() {
		return _clearOldRecords;
	}

	public void setClearOldRecords(boolean clearOldRecords) {
		_clearOldRecords = clearOldRecords;
	}

	public int getKeepRecordsForDays() {
		return _keepRecordsForDays;
	}

	public void setKeepRecordsForDays(int keepRecordsForDays) {
		_keepRecordsForDays = keepRecordsForDays;
	}

	@Override
	public boolean isCountersEnabled() {
		// With no engines there is nothing to ask, so counters are reported off without using the
		// executor.
		if (_engines.isEmpty()) {
			return false;
		}

		Collection<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();
		for (final EngineController engine : _engines) {
			final EngineController ec = engine;
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return ec.isStatisticsCollectionEnabled();
				}
			};
			tasks.add(task);
		}

		try {
			// invokeAny returns the value of whichever engine answers successfully first and
			// cancels the rest, so one engine's answer stands for the cluster; ExecutionException
			// arises only if every engine fails, and its cause is what gets wrapped.
			return _executorService.invokeAny(tasks,_engineQueryTimeoutSeconds,TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RTDMException("Error checking status of statistics collection.", e);
		} catch (ExecutionException e) {
			throw new RTDMException("Error checking status of statistics collection.", e.getCause());
		} catch (TimeoutException e) {
			throw new RTDMException("Error checking status of statistics collection. Timed out in "+_engineQueryTimeoutSeconds+" seconds.",e);
		}

	}

	@Override
	synchronized public void enableCounters() {
		// Skips the engine calls when the first responding engine already reports counters on;
		// synchronized keeps this check and the change from interleaving with disableCounters.
		if (isCountersEnabled()) {
			return;
		}

		Collection<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();
		for (final EngineController engine : _engines) {
			final EngineController ec = engine;
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					ec.enableStatisticsCollection();
					return Boolean.valueOf(true);
				}
			};
			tasks.add(task);
		}

		try {
			// Succeeds if at least one engine completed the call.
			invokeOnEveryEngine(tasks);
		} catch (InterruptedException e) {
			throw new RTDMException("Error enabling statistics collection.", e);
		} catch (ExecutionException e) {
			throw new RTDMException("Error enabling statistics collection.", e.getCause());
		} catch (TimeoutException e) {
			throw new RTDMException("Error enabling statistics collection. Timed out in "+_engineQueryTimeoutSeconds+" seconds.",e);
		}
		_logger.info("Statistics data collection enabled.");
	}

	@Override
	synchronized public void disableCounters() {
		// Nothing to do when the first responding engine already reports counters off.
		if (!isCountersEnabled()) {
			return;
		}

		Collection<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();
		for (final EngineController engine : _engines) {
			final EngineController ec = engine;
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					ec.disableStatisticsCollection();
					return Boolean.valueOf(true);
				}
			};
			tasks.add(task);
		}



		try {
			invokeOnEveryEngine(tasks);
		} catch (InterruptedException e) {
			throw new RTDMException("Error disabling statistics collection.", e);
		} catch (ExecutionException e) {
			throw new RTDMException("Error disabling statistics collection.", e.getCause());
		} catch (TimeoutException e) {
			throw new RTDMException("Error disabling statistics collection. Timed out in "+_engineQueryTimeoutSeconds+" seconds.",e);
		}
		_logger.info("Statistics data collection disabled.");
	}

	/**
	 * Waits for the task of every engine; as with the first answer before, the call fails only
	 * when no engine succeeded.
	 */
	private void invokeOnEveryEngine(Collection<Callable<Boolean>> tasks) throws InterruptedException, ExecutionException, TimeoutException {
		// Keeps the last execution failure seen so it can be rethrown if no engine succeeds.
		ExecutionException failure = null;
		// invokeAll waits until each task has finished or been cancelled by the timeout; the loop
		// then returns on the first non-cancelled task that completed normally. With three engines
		// where the first throws and the second succeeds, the call returns normally; if all three
		// throw, the third failure is rethrown.
		for (Future<Boolean> result : _executorService.invokeAll(tasks,_engineQueryTimeoutSeconds,TimeUnit.SECONDS)) {
			// Cancelled futures are tasks that did not finish in time; get on them would throw
			// CancellationException, so they are skipped.
			if (!result.isCancelled()) {
				try {
					result.get();
					return;
				} catch (ExecutionException e) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
		// Reached only when every task was cancelled by the timeout, or there were no tasks.
		throw new TimeoutException();
	}

	@Override
	public SystemStatistics getSystemStatisticsForLastMinutes(int minutes) {
		// Both ends of the window come from the repository, not the local clock; minutes = 15
		// gives 900 seconds ending at the repository's current timestamp.
		XMLGregorianCalendar before = _realtimeStatisticsRepository.getCurrentTimestamp();
		XMLGregorianCalendar since  = _realtimeStatisticsRepository.getTimestampOlderThanSeconds(before, minutes * 60);
		return getSystemStatistics(since,before);
	}


	@Override
	public SystemStatistics getSystemStatistics(XMLGregorianCalendar since, XMLGregorianCalendar before) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Retrieving SystemStatistics for range: "+since+"-"+before);
		}

		// Four separate queries share the same bounds, and the maps go into the result as
		// returned, without zero-count filtering.
		Map<String,Long> eventCounts = _realtimeStatisticsRepository.getEventCounts(since, before);
		Map<String,SystemStatistics.ActivityDetails> activityNameMap = _realtimeStatisticsRepository.getActivityNames(since, before);
		Map<String,Long> nodeCounts = _realtimeStatisticsRepository.getNodeCounts(since, before);
		Map<String,Double> flowResponses = _realtimeStatisticsRepository.getFlowResponses(since, before);

		SystemStatistics retVal = new SystemStatistics(since,before,eventCounts,activityNameMap,nodeCounts,flowResponses);
		_logger.debug("Returning SystemStatistics: "+retVal);
		return retVal;
	}

	@Override
	public void collectStatistics() {
		Collection<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();
		for (final EngineController engine : _engines) {
			final EngineController ec = engine;
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						// Runs on an executor thread per engine; the calls below change this
						// object in place before it is handed to the writer.
						final SystemStatistics systemStatistics = ec.getSystemStatistics();
						if (!_writeZeroes) {
							systemStatistics.eliminateZeroCounts();
						}
						// Uses the cache loaded by initialize: method names longer than 256
						// characters are cut to 256, and activities already cached with identical
						// details are dropped so they are not stored again.
						systemStatistics.truncateAndEliminateDuplicateNames(_activityMetadata, MAX_ACTIVITY_METHOD_NAME);
						// persisting stats as 'fire and forget'
						_statisticsWriter.submit(new Runnable() {

							@Override
							public void run() {
								try {
									// Runs later on the writer thread, outside the engine query
									// timeout; a failure here is only logged, since nothing waits
									// on this future.
									_realtimeStatisticsRepository.newSystemStatistics(ec.getEngineInfo(), systemStatistics);
								} catch (Exception e) {
									_logger.error("Error persisting statistics from engine "+ec.getEngineInfo(), e);
								}
							}
						});
						// The Boolean result is not read; the futures from invokeAll below are
						// never inspected.
						return null;
					}
					catch (Exception e) {
						_logger.error("Error collecting statistics from engine "+ec.getEngineInfo(), e);
						// Rethrown after logging so the future records the failure, though
						// collectStatistics does not look at it.
						throw e;
					}
				}
			};
			tasks.add(task);
		}


		try {
			// invokeAll is bounded by the engine query timeout, so an engine that never answers
			// is cancelled rather than holding up the whole scheduled run.
			_executorService.invokeAll(tasks,_engineQueryTimeoutSeconds,TimeUnit.SECONDS);
		} catch (Exception e) {
			// invokeAll itself throws only on interruption or rejection; per-engine errors were
			// already logged inside each task.
			_logger.error("Error collecting statistics", e);
		}

	}

	/**
	 * Clear records older than the given number of days from the statistics repository
	 * @param days
	 */
	@Override
	public void clearRecordsOlderThan(int days) {
		// Deletes first, then reloads the cache so the names it skips match what is still stored.
		_realtimeStatisticsRepository.clearRecordsOlderThan(days);

		// refresh our cached metadata
		loadActivityMetadata();
	}

	private void loadActivityMetadata() {
		long start = System.currentTimeMillis();
		// Replaces the whole cache; both bounds are passed as null rather than a time range.
		_activityMetadata = _realtimeStatisticsRepository.getActivityNames(null, null);
		long stop = System.currentTimeMillis();
		if (_logger.isTraceEnabled()) {
			_logger.trace("Retrieved activity metadata in "+(stop-start)+" ms.");
		}
	}

	@Override
	public void clearAllRealtimeData() {
		_logger.info("Clearing all real-time data");
		_realtimeStatisticsRepository.clearAllData();
		_logger.info("All real-time data records deleted.");
	}

	private void shutdownStatisticsCheck() {
		if (_statisticsCheckScheduler != null) {
			_statisticsCheckScheduler.shutdown();
			_statisticsCheckScheduler = null;
			_logger.info("Decision Services real-time statistics check shutdown.");
		}
	}

	private void initializeStatisticsCheck() {
		// -1 is the only value that turns the periodic check off.
		if (_statisticsCheckIntervalSeconds != -1) {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					try {
						// Pruning runs before collection in the same pass, and both read the flags
						// at run time, so setter changes take effect on the next run.
						if (_clearOldRecords) {
							clearRecordsOlderThan(_keepRecordsForDays);
						}
						if (isCountersEnabled()) {
							collectStatistics();
						}
					} catch (Throwable t) {
						_logger.error("Error collecting statistics from engine.", t);
					}
				}

			};
			// One thread means runs never overlap; a slow run delays the next one instead.
			_statisticsCheckScheduler = Executors.newSingleThreadScheduledExecutor();
			// The first run waits five intervals, then repeats every interval; an interval of 60
			// gives a first run after 300 seconds and then one each minute.
			_statisticsCheckScheduler.scheduleAtFixedRate(task, _statisticsCheckIntervalSeconds*5, _statisticsCheckIntervalSeconds , TimeUnit.SECONDS);
			_logger.info("Decision Services real-time statistics check scheduled to run every "+_statisticsCheckIntervalSeconds+" seconds.");
		}
		else {
			_logger.info("Decision Services real-time statistics check not scheduled.");
		}
	}

	/**
	 * Initialize the Monitor
	 */
	public void initialize() {
		_logger.info("Decision Services real-time monitor starting...");
		List<EngineInfo> engines = _clusterRepository.getAllEngineInfo();
		// Clearing first makes a repeated initialize rebuild the list from the current cluster
		// repository.
		_engines.clear();
		for (EngineInfo engine : engines) {
			engine.getAddress();
			EngineController ec = _engineControllerFactory.getEngineController(engine);
			_engines.add(ec);
		}
		// The cache and writer are created before the check is scheduled, since the scheduled task
		// reaches both through collectStatistics.
		loadActivityMetadata();
		_statisticsWriter = Executors.newSingleThreadExecutor();
		initializeStatisticsCheck();
		_logger.info("Decision Services real-time monitor started.");
	}

	/**
	 * Cleanly shutdown the Monitor
	 */
	public void shutdown() {
		_logger.info("Decision Services real-time monitor shutting down.");
		shutdownStatisticsCheck();
		if (_statisticsWriter != null) {
			// shutdown lets already queued writes finish but accepts no new ones; the field is
			// nulled so a later initialize creates a fresh writer.
			_statisticsWriter.shutdown();
			_statisticsWriter = null;
		}
		_logger.info("Decision Services real-time monitor shutdown complete.");
	}




}
