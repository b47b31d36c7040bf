/*
 * Implements EngineController on top of an EngineConnector whose URL is built from the engine's
 * address and port. Each operation takes an EngineAdmin from getObject(), makes one call on it,
 * and logs at trace level before the call and at debug level after it. Job settings are turned
 * into the batch enumerations that the engine call takes, and status replies are mapped into
 * EngineJobStatus. The EngineInfo passed in is kept for log messages and is returned as it is by
 * getEngineInfo.
 */
package com.ralnoro.tap.controller.engine.internal;

import com.ralnoro.analytics.ph.common.jaxb.BatchJobStateType;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.batch.BatchStatus;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.engine.EngineController;
import com.ralnoro.tap.controller.engine.EngineJobStatus;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineControllerImpl extends EngineConnector implements EngineController {

	private static Logger _logger = LogManager.getLogger(EngineControllerImpl.class);
	
	private final EngineInfo _engineInfo;
	
	public EngineControllerImpl(String protocol, String file, EngineInfo engineInfo, Integer connectTimeout, Integer readTimeout) throws MalformedURLException {
		// createUrl has to be static because it runs inside the argument list of the super call,
		// before this object exists. A malformed URL throws MalformedURLException out of the
		// constructor.
		super(createUrl(protocol, file, engineInfo), connectTimeout, readTimeout);
		_engineInfo = engineInfo;
	}
	
	private static URL createUrl(String protocol, String file, EngineInfo engineInfo) throws MalformedURLException {
		return new URL(protocol, engineInfo.getAddress(), (int)engineInfo.getPort(), file);
	}

	public void startBatchJob(Job job, String callbackUrl) {
		_logger.trace("Submitting job " + job.toString() + " to engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		BatchTimeZoneOverride tzOverride = BatchTimeZoneOverride.NONE;
		// COLUMN and GLOBAL map to the enumeration values of the same name, and every other value
		// keeps NONE. A null override throws NullPointerException at the switch.
		switch(job.getTimeZoneOverride()) {
		case COLUMN:
			tzOverride = BatchTimeZoneOverride.COLUMN;
			break;
		case GLOBAL:
			tzOverride = BatchTimeZoneOverride.GLOBAL;
			break;
		default:
			break;
		}
		// The job's overwrite flag selects OVERWRITE or APPEND, and its multithreaded flag selects
		// the threading mode. The global time zone value is passed even when the override is not
		// GLOBAL.
		ea.batchRun(
				job.getId(), 
				callbackUrl, 
				job.getEventName(), 
				job.getInLibraryName(), 
				job.getInTableName(), 
				job.getOutLibraryName(), 
				job.getOutTableName(),
				job.getStatsLibraryName(),
				job.getStatsTableName(),
				job.isOverwriteOutputTable() ? BatchRecordingType.OVERWRITE : BatchRecordingType.APPEND,
				job.isMultithreaded() ? BatchThreadingType.MULTI_THREADED : BatchThreadingType.SINGLE_THREADED ,
				tzOverride,
				job.getGlobalTimeZoneOverrideValue());
		
		_logger.debug("Submitted job " + job.toString() + " to engine " + _engineInfo.toString());
	}

	public EngineJobStatus getJobStatus(long id) {
		_logger.trace("Retrieving status for job " + id + " from engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		BatchStatus status = ea.getBatchStatus(id);
		_logger.debug("Retrieved status " + status.getJobState() + " for job " + id + " from engine " + _engineInfo.toString());
		// NOT_LOADED sets job-not-found, and FATAL_ERROR sets fatal error. Both COMPLETE and
		// FATAL_ERROR count as completed, so a poller waiting on isCompleted stops on either one.
		// Any other state leaves all three flags false.
		EngineJobStatus retVal = new EngineJobStatus(
				_engineInfo,
				status.getJobState() == BatchJobStateType.NOT_LOADED, 
				status.getJobState() == BatchJobStateType.FATAL_ERROR, 
				status.getErrorMessage(), 
				(status.getJobState() == BatchJobStateType.COMPLETE) || (status.getJobState() == BatchJobStateType.FATAL_ERROR),
				status.getTotalCount(), 
				status.getCompletedCount(), 
				status.getErrorCount(), 
				status.getEventCounts(),
				status.getActivityNameMap(),
				status.getNodeCounts(),
				status.getAverageFlowResponseTimeInMilliseconds());
		_logger.debug("Retrieved status: " + retVal.toString());		
		return retVal;
	}

	public List<String> getActiveFlows() {
		_logger.trace("Retrieving list of active flows from engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		List<String> retVal = ea.getActiveFlowNames();
		_logger.debug("Retrieved list of active flows: " + retVal.toString());
		return retVal;
	}
	
	public boolean isStatisticsCollectionEnabled() {
		_logger.trace("Received isStatisticsCollectionEnabled command for engine " + _engineInfo.toString());

		// Because of the finally block, the debug line is written even when getObject or the
		// engine call throws, unlike the other operations.
		try {
			EngineAdmin ea = getObject();
			return ea.isStatisticsCollectionEnabled();
		} finally {
			_logger.debug("Submitted isStatisticsCollectionEnabled command to engine " + _engineInfo.toString());	
		}
	}

	public void enableStatisticsCollection() {
		_logger.trace("Received enableStatistics command for engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		// Statistics collection is switched on for the whole engine, not for a single job.
		ea.enableStatisticsCollection();
		_logger.debug("Submitted enabledStatistics command to engine " + _engineInfo.toString());
		
	}

	public void disableStatisticsCollection() {
		_logger.trace("Received disableStatistics command for engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		// Switches statistics collection off for the whole engine; isStatisticsCollectionEnabled
		// reflects the new setting.
		ea.disableStatisticsCollection();
		_logger.debug("Submitted disableStatistics command to engine " + _engineInfo.toString());

	}

	public SystemStatistics getSystemStatistics() {
		_logger.trace("Retrieving System Statistics from engine " + _engineInfo.toString());
		EngineAdmin ea = getObject();
		SystemStatistics retVal = ea.getSystemStatistics();
		_logger.debug("Retrieved System Statistics from engine:" + _engineInfo + " Value:" + retVal.toString());
		return retVal;
	}
	
	public EngineInfo getEngineInfo() {
		return _engineInfo;
	}
}
