/*
 * Provides the admin front for a decision engine: it holds the engine and its helpers (cache
 * loader, license checker, user log, table access manager, batch service, statistics facade),
 * which are wired in through the constructor, and it uses the execution mode to decide which
 * requests are allowed. initialize loads the engine's cache and starts the license, table and
 * statistics services, and shutdown stops them again, releasing the engine last. getEngine gives
 * real-time callers either a user-logging wrapper or the plain engine. batchRun passes jobs to the
 * batch service. The flow and event queries read the engine's cache fresh on every call.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.batch.BatchService;
import com.ralnoro.rtdm.batch.BatchStatus;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.license.LicenseChecker;
import com.ralnoro.rtdm.implementation.statistics.StatisticsFacade;
import com.ralnoro.rtdm.implementation.userlog.UserLog;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Class that acts as the container for the Engine, and other engine related
 * objects.
 */
public class EngineManager implements EngineAdmin {

	/**
	 * Shared by all instances; the banner and separator lines logged at info level frame each
	 * admin action in the log.
	 */
	private static final Logger _logger = LogManager.getLogger(EngineManager.class);

	/**
	 * REALTIME rejects batchRun, BATCH rejects getEngine, skips statistics initialization and
	 * reports only system statistics, and BOTH accepts both kinds of request.
	 */
	public static enum ExecutionMode {
		REALTIME, BATCH, BOTH
	}

	/**
	 * Fixed at construction and read by getEngine, initialize, batchRun and getSystemStatistics to
	 * gate what the manager will do.
	 */
	private final ExecutionMode _executionMode;
	private final WorkingSetFactory _workingSetFactory;
	private final CacheLoader _cacheLoader;
	private final Engine _engine;
	private final AuditLogger _auditLogger;
	private final LicenseChecker _licenseChecker;
	private final UserLog _userLog;
	/**
	 * Built by the constructor around the same engine and user log, so turning the user log on or
	 * off only changes which object getEngine hands out; nothing is rebuilt.
	 */
	private final UserLoggingEngine _userLoggingEngine;
	private final TableAccessManager _tableAccessManager;
	private final BatchService _batchService;
	private final StatisticsFacade _statisticsFacade;

	public EngineManager(EngineManager.ExecutionMode executionMode, WorkingSetFactory workingSetFactory,
			CacheLoader cacheLoader, Engine engine, AuditLogger auditLogger, LicenseChecker licenseChecker,
			UserLog userLog, TableAccessManager tableAccessManager, BatchService batchService,
			StatisticsFacade statisticsFacade) {
		_executionMode = executionMode;
		_workingSetFactory = workingSetFactory;
		_cacheLoader = cacheLoader;
		_engine = engine;
		_auditLogger = auditLogger;
		_licenseChecker = licenseChecker;
		_userLog = userLog;
		_tableAccessManager = tableAccessManager;
		_batchService = batchService;
		// This must come after _engine and _userLog are assigned, because the wrapper is given
		// those two fields.
		_userLoggingEngine = new UserLoggingEngine(_engine, _userLog);
		_statisticsFacade = statisticsFacade;

		_logger.trace("Constructed Engine Manager");
	}

	/**
	 * Get the hidden Engine object.
	 * 
	 * @return the hidden Engine object
	 * @throws RTDMException if running in batch mode or the license is not valid
	 */
	public Engine getEngine() throws RTDMException {

		// The mode check runs before the license check, so in BATCH mode the caller gets the mode
		// error even when the license is also invalid.
		if (_executionMode == EngineManager.ExecutionMode.BATCH) {
			throw new RTDMException(
					"SAS Decision Services engine has been configured to run in batch mode. Real-time events are not supported in this mode.");
		}

		if (_licenseChecker.isLicenseValid()) {
			// The flag is read on every call, so a caller that keeps the returned engine keeps
			// whichever variant was current when it asked.
			if (_userLog.isUserLogOn()) {
				return _userLoggingEngine;
			} else {
				return _engine;
			}
		} else {
			throw new RTDMException("SAS Decision Services engine license is not valid. Event will not be processed.");
		}
	}

	public void initialize() {
		_logger.info("********************************************************************************");
		_logger.info("* Initializing SAS Decision Services engine " + SASDSVersion.CURRENT_VERSION_DETAIL_STRING
				+ "...");
		_logger.info("********************************************************************************");

		// Each step has its own try so that an Exception in one step does not stop the later ones;
		// the failure is only logged as a warning.
		try {
			// synchronizeCache rethrows its failures as RTDMException; here they are caught so
			// startup carries on with whatever the cache already holds.
			synchronizeCache();
		} catch (Exception e) {
			_logger.warn(
					"Error while initializing SAS Decision Services engine artifacts. The engine will continue to run using objects from the cache.",
					e);
		}

		try {
			_licenseChecker.initialize();
		} catch (Exception e) {
			_logger.warn(
					"Error while initializing SAS Decision Services license check. The engine will continue to run using license status from the cache.",
					e);
		}

		try {
			_tableAccessManager.initialize();
		} catch (Exception e) {
			_logger.warn(
					"Error while initializing SAS Decision Services table access manager. The engine will continue to run with table caching disabled.",
					e);
		}

		try {
			// Not in BATCH mode: each batch job turns the counters on itself, and the facade's poller
			// would set them back to the cache's flag every second.
			if (_executionMode != EngineManager.ExecutionMode.BATCH) {
				_statisticsFacade.initialize();
			}
		} catch (Exception e) {
			_logger.warn(
					"Error while initializing SAS Decision Services statistics collection. The engine will continue to run with table caching disabled.",
					e);
		}

		_logger.info("* SAS Decision Services engine initialization complete.");
		_logger.info("* Ready to process events.");
		_logger.info("********************************************************************************");
	}

	@Override
	public void synchronizeCache() throws RTDMException {
		_logger.info("--------------------------------------------------------------------------------");
		_logger.info(" Synchronizing cache...");
		try {
			Cache cache = _engine.getCache();
			WorkingSet ws = _workingSetFactory.getWorkingSet();
			// load fills the engine's cache from a new working set, and the update is audited,
			// with the flows and global variables now in the cache, only when load returns true.
			if (_cacheLoader.load(cache, ws)) {
				_auditLogger.auditEngineUpdate(cache.getFlows(), cache.getGlobalVariables());
			}
			_logger.info(" Cache synchronized.");
			_logger.info("--------------------------------------------------------------------------------");
		} catch (RTDMException e) {
			_logger.error(" Error Synchronizing cache.", e);
			_logger.error(e.getContextString());
			_logger.info("--------------------------------------------------------------------------------");
			throw e;
		} catch (Throwable t) {
			_logger.error(" Error Synchronizing cache.", t);
			_logger.info("--------------------------------------------------------------------------------");
			throw new RTDMException(t);
		}

		// Preload the statements if requested
		Long numConnections = Long.getLong("com.ralnoro.rtdm.preloadDS2", 0);
		if (numConnections > 0) {
			try {
				_engine.getRTDMObjectFactory().setNumConnections(numConnections.intValue());
				_engine.getRTDMObjectFactory().primeDS2Statements();
			} catch (RTDMException e) {
				_logger.debug(" Error preloading DS2 packages. Packages will be loaded as needed...", e);
				_logger.debug(e.getContextString());
			} catch (Throwable t) {
				_logger.debug(" Error preloading DS2 packages. Packages will be loaded as needed...", t);
			}
		}
	}

	@Override
	public void refreshJDBCConnections(RefreshJDBCConnections inputData) throws RTDMException {
		_logger.info("--------------------------------------------------------------------------------");
		_logger.info(" Resetting Fed Server connections...");
		try {
			Cache cache = _engine.getCache();
			// The request is only stored in the cache as a command; this method does not touch any
			// connection itself.
			cache.putRefreshJDBCConnectionsCommand(inputData);
			_logger.info(" Fed Server connections reset.");
			_logger.info("--------------------------------------------------------------------------------");
		} catch (RTDMException e) {
			_logger.error(" Error Resetting Fed Server connections.", e);
			_logger.error(e.getContextString());
			_logger.info("--------------------------------------------------------------------------------");
			throw e;
		} catch (Throwable t) {
			_logger.error(" Resetting Fed Server connections.", t);
			_logger.info("--------------------------------------------------------------------------------");
			throw new RTDMException(t);
		}
	}

	@Override
	public boolean isUserLogOn() {
		return _userLog.isUserLogOn();
	}

	@Override
	public synchronized void setUserLogOn(boolean isUserLogOn) {
		_logger.info("--------------------------------------------------------------------------------");
		_userLog.setUserLogOn(isUserLogOn);
		_logger.info(" User Log set to " + (isUserLogOn ? "on" : "off"));
		_logger.info("--------------------------------------------------------------------------------");
	}

	/**
	 * Each component is stopped in its own try that catches Throwable, so one failure cannot skip
	 * the rest; the engine is released last, after the services that work alongside it are
	 * stopped.
	 */
	public void shutdown() {
		_logger.info("********************************************************************************");
		_logger.info("* Shutting down SAS Decision Services engine...");

		try {
			_userLog.shutdown();
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services User Log.", t);
		}
		try {
			_licenseChecker.shutdown();
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services: License Check.", t);
		}
		try {
			_auditLogger.auditEngineShutdown();
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services: Audit Log.", t);
		}
		try {
			// The table access manager is the only component that is null-checked here; the other
			// calls assume non-null collaborators.
			if (null != _tableAccessManager) {
				_tableAccessManager.shutdown();
			}
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services: Table Access Manager.", t);
		}
		try {
			_statisticsFacade.shutdown();
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services statistics collection.", t);
		}
		try {
			_engine.release();
		} catch (Throwable t) {
			_logger.warn("Error shutting down SAS Decision Services engine.", t);
		}

		_logger.info("********************************************************************************");
		_logger.info("* SAS Decision Services engine shutdown complete.");
		_logger.info("********************************************************************************");
	}

	@Override
	public void batchRun(long jobId, String monitorURL, String eventName, String inLibrary, String inTable,
			String outLibrary, String OutTable, String statsLibrary, String statsTable,
			BatchRecordingType recordingOptions, BatchThreadingType threadingOptions,
			BatchTimeZoneOverride timeZoneOptions, String timeZoneColumnOrId) throws RTDMException {

		// Only REALTIME is refused, so both BATCH and BOTH accept batch jobs.
		if (_executionMode == EngineManager.ExecutionMode.REALTIME) {
			throw new RTDMException(
					"SAS Decision Services engine has been configured to run in real time mode. Batch job requests are not supported in this mode.");
		}

		// Node counts are switched on only in pure BATCH mode; in BOTH mode this sets false before
		// every job.
		_batchService.setUseNodeCounts(_executionMode == EngineManager.ExecutionMode.BATCH);

		_logger.trace("Received Batch Run Command");
		// A false return means the batch service did not start the job; the error names the job id
		// that getCurrentJobId reports as running.
		if (!_batchService.batchRun(jobId, monitorURL, eventName, inLibrary, inTable, outLibrary, OutTable, statsLibrary,
				statsTable, recordingOptions, threadingOptions, timeZoneOptions, timeZoneColumnOrId)) {
			throw new RTDMException("Batch job " + jobId + " not started: batch job " + _batchService.getCurrentJobId() + " is still running.");
		}
	}

	@Override
	public BatchStatus getBatchStatus(long jobId) {
		_logger.trace("Received Get Batch Status Command");
		// No mode check, so status can be queried in any mode.
		return _batchService.getBatchStatus(jobId);
	}

	@Override
	public List<String> getActiveFlowNames() {
		List<String> retVal = new ArrayList<String>();
		// One entry per flow in the cache, in the order the cache returns them, built into a new
		// list the caller may modify.
		for (FlowExecutionInterface flow : _engine.getCache().getFlows()) {
			retVal.add(flow.getName());
		}
		return retVal;
	}

	@Override
	public List<String> getActiveEventNames() {
		List<String> retVal = new ArrayList<String>();
		// One name per flow, so an event name is repeated when more than one flow in the cache
		// reports it.
		for (FlowExecutionInterface flow : _engine.getCache().getFlows()) {
			retVal.add(flow.getEventName());
		}
		return retVal;
	}

	/**
	 * Not part of the EngineAdmin overrides; returns each flow's event metadata in cache order.
	 */
	public List<EventDefinition> getActiveEvents() {
		List<EventDefinition> retVal = new ArrayList<EventDefinition>();
		for (FlowExecutionInterface flow : _engine.getCache().getFlows()) {
			retVal.add(flow.getEventMetadata());
		}
		return retVal;
	}

	@Override
	public EventDefinition getActiveEvent(String eventName) {
		FlowExecutionInterface flow = _engine.getCache().getFlowByEventName(eventName);
		// Returns null when no flow in the cache is mapped to the event name, rather than
		// throwing.
		if (flow == null) {
			return null;
		} else {
			return flow.getEventMetadata();
		}
	}

	@Override
	public boolean isStatisticsCollectionEnabled() {
		return _statisticsFacade.isStatisticsCollectionOn();
	}

	@Override
	public void enableStatisticsCollection() {
		_statisticsFacade.enableStatisticsCollection();
	}

	@Override
	public void disableStatisticsCollection() {
		_statisticsFacade.disableStatisticsCollection();
	}

	@Override
	public SystemStatistics getSystemStatistics() {
		// when in Batch mode, only collect system statistics. Otherwise send system + flow statistics.
		if (_executionMode == EngineManager.ExecutionMode.BATCH) {
			return _statisticsFacade.getSystemStatistics(false);
		} else {
			return _statisticsFacade.getSystemStatistics(true);
		}
	}

}
