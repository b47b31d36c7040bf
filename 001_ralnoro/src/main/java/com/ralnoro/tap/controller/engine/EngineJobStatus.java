/*
 * Holds a snapshot of one batch job's state on an engine. It carries flags for not-found, fatal
 * error and completion, an error message, transaction counts, and maps keyed by name for event
 * counts, activity details, node counts and flow response times. The constructor stores each
 * argument as given, and the getters return the same references. The maps are therefore shared
 * with whoever built the object, and changes made through either side are visible to both.
 */
package com.ralnoro.tap.controller.engine;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.io.Serializable;
import java.util.Map;

public class EngineJobStatus implements Serializable {

	private static final long serialVersionUID = -5386963136639138092L;

	private final EngineInfo _engineInfo;
	/**
	 * EngineControllerImpl sets this to true when the engine reports the job as NOT_LOADED.
	 */
	private final boolean _jobNotFound;
	private final boolean _fatalError;
	private final String _errorMessage;
	/**
	 * EngineControllerImpl sets this for both COMPLETE and FATAL_ERROR, so read _fatalError to
	 * tell a successful finish from a failed one.
	 */
	private final boolean _completed;
	private final long _totalTransactions;
	private final long _completedTransactions;
	private final long _errorTransactions;
	private final Map<String, Long> _eventCounts;
	private final Map<String, SystemStatistics.ActivityDetails> _activityNameMap;
	private final Map<String, Long> _nodeCounts;
	/**
	 * EngineControllerImpl fills this with the average flow response time in milliseconds for each
	 * flow name.
	 */
	private final Map<String, Double> _flowResponse;

	public EngineJobStatus(
			EngineInfo engineInfo, 
			boolean jobNotFound, 
			boolean fatalError,
			String errorMessage,
			boolean completed,
			long totalTransactions,
			long completedTransactions,
			long errorTransactions,
			Map<String, Long> eventCounts,
			Map<String, SystemStatistics.ActivityDetails> activityNameMap,
			Map<String, Long> nodeCounts,
			Map<String, Double> flowResponse) {

		_engineInfo = engineInfo;
		_jobNotFound = jobNotFound;
		_fatalError = fatalError;
		_errorMessage = errorMessage;
		_completed = completed;
		_totalTransactions = totalTransactions;
		_completedTransactions = completedTransactions;
		_errorTransactions = errorTransactions;
		_eventCounts = eventCounts;
		_activityNameMap = activityNameMap;
		_nodeCounts = nodeCounts;
		_flowResponse = flowResponse;
	}

	public EngineInfo getEngineInfo() {
		return _engineInfo;
	}

	public boolean isJobNotFound() {
		return _jobNotFound;
	}

	public boolean isFatalError() {
		return _fatalError;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public boolean isCompleted() {
		return _completed;
	}

	public long getTotalTransactions() {
		return _totalTransactions;
	}

	public long getCompletedTransactions() {
		return _completedTransactions;
	}

	public long getErrorTransactions() {
		return _errorTransactions;
	}

	public Map<String, Long> getEventCounts() {
		return _eventCounts;
	}

	public Map<String, SystemStatistics.ActivityDetails> getActivityNameMap() {
		return _activityNameMap;
	}

	public Map<String, Long> getNodeCounts() {
		return _nodeCounts;
	}

	public Map<String, Double> getFlowResponse() {
		return _flowResponse;
	}

	@Override
	public String toString() {
		// Includes every field and the full contents of each map, so the string grows with the
		// number of events, activities and nodes.
		return "EngineJobStatus [_engineInfo=" + _engineInfo + ", _jobNotFound=" + _jobNotFound + ", _fatalError="
				+ _fatalError + ", _errorMessage=" + _errorMessage + ", _completed=" + _completed
				+ ", _totalTransactions=" + _totalTransactions + ", _completedTransactions=" + _completedTransactions
				+ ", _errorTransactions=" + _errorTransactions + ", _eventCounts=" + _eventCounts
				+ ", _activityNameMap=" + _activityNameMap + ", _nodeCounts=" + _nodeCounts + ", _flowResponse="
				+ _flowResponse + "]";
	}
}
