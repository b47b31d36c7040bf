/*
 * Coordinates batch jobs between a job repository, a cluster repository of engines and one engine
 * controller per engine. Submitted jobs are stored as queued. dispatchJobs pairs queued job IDs
 * with engines that no active job holds and starts each job through that engine's controller.
 * updateStatus and getJobStatus poll the engine running each active job and write transaction
 * counts, completion or error state, and the completion statistics back to the repository.
 * initialize runs polling and then dispatching on one background thread at a fixed rate, and
 * shutdown stops it; submitJob, dispatchJobs and cancelJob are synchronized on the instance.
 */
package com.ralnoro.tap.controller.batch.internal;

import com.ralnoro.tap.controller.batch.BatchJobController;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.batch.JobStatistics;
import com.ralnoro.tap.controller.batch.JobStatus;
import com.ralnoro.tap.controller.data.ClusterRepository;
import com.ralnoro.tap.controller.data.JobRepository;
import com.ralnoro.tap.controller.engine.EngineController;
import com.ralnoro.tap.controller.engine.EngineControllerFactory;
import com.ralnoro.tap.controller.engine.EngineJobStatus;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchJobControllerImpl implements BatchJobController {
    
	private static Logger _logger = LogManager.getLogger(BatchJobControllerImpl.class);
	
	/**
	 * Stays null unless initialize schedules polling, and shutdown sets it back to null.
	 */
	private ScheduledExecutorService _statusCheckScheduler = null;
	
	
	
	private final ClusterRepository _clusterRepository;
	private final JobRepository _jobRepository;
	private final EngineControllerFactory _engineControllerFactory;
	private final String _callbackUrl;
	/**
	 * A value of -1 turns off background polling; otherwise it is the period between runs, and
	 * five times it is the delay before the first run.
	 */
	private final int _statusCheckIntervalSeconds;
	
	
	public BatchJobControllerImpl(final ClusterRepository clusterRepository, 
			                              final JobRepository jobRepository,
			                              final EngineControllerFactory engineControllerFactory,
			                              final String callbackUrl,
			                              final int statusCheckIntervalSeconds) {
		
		_clusterRepository = clusterRepository;
		_jobRepository = jobRepository;
		_engineControllerFactory = engineControllerFactory;
		_callbackUrl = callbackUrl;
		_statusCheckIntervalSeconds = statusCheckIntervalSeconds;
		
		
	}
	
	
	/**
	 * With an interval of -1 nothing is scheduled, so job states change only when getJobStatus,
	 * notifyComplete, updateStatus or dispatchJobs are called directly.
	 */
	public void initialize() {
		if(_statusCheckIntervalSeconds != -1) {
			final Runnable statusChecker = new Runnable() {
	            @Override
	            public void run() {
	            	// Every exception is caught because a ScheduledExecutorService cancels all
	            	// later runs of a periodic task once a run throws. Status is updated before
	            	// dispatching so that the active-job info dispatchJobs reads includes the
	            	// latest completions and errors.
	            	try {
	            		updateStatus();
	            		dispatchJobs();
	            	}
	            	catch(final Exception e) {
	            		_logger.error("Batch Job Controller status check failed", e);
	            	}
	            }
	        };
			
			_statusCheckScheduler = Executors.newSingleThreadScheduledExecutor();
			// For example, an interval of 10 gives a first run after 50 seconds and then a run
			// every 10 seconds; runs on the single thread never overlap.
			_statusCheckScheduler.scheduleAtFixedRate(statusChecker, _statusCheckIntervalSeconds * 5, _statusCheckIntervalSeconds, TimeUnit.SECONDS);
			_logger.info("Batch Job Controller status check scheduled to run every " + _statusCheckIntervalSeconds + " seconds.");
		}
		else {
			_logger.info("Batch Job Controller status check not scheduled.");
		}
	}
	
	
	public void shutdown() {
		_logger.info("Batch Job Controller status check shutting down.");
		if(null != _statusCheckScheduler) {
			_statusCheckScheduler.shutdown();
			_statusCheckScheduler = null;
		}
		_logger.info("Batch Job Controller status check shutdown complete.");
	}
	
	
	@Override
	public void notifyComplete(final long id) {
		// The returned status is ignored: the call is made so that the job's engine is polled and
		// its result recorded.
		this.getJobStatus(id);
	}
	

	@Override
	public synchronized long submitJob(final String eventName, 
			                                   final String inLibraryName,
			                                   final String inTableName, 
			                                   final String outLibraryName, 
			                                   final String outTableName,
			                                   final String statsLibraryName, 
			                                   final String statsTableName, 
			                                   final boolean overwriteOutput,
			                                   final boolean isMultithreaded,
			                                   final Job.TimeZoneOverride tzOverride,
			                                   final String tzGlobal) {
		
		return _jobRepository.newJob(eventName, 
				                    inLibraryName, 
				                    inTableName, 
				                    outLibraryName, 
				                    outTableName,
				                    statsLibraryName,
				                    statsTableName,
		                            overwriteOutput,
		                            isMultithreaded,
		                            tzOverride,
		                            tzGlobal);
		
	}
	

	@Override
	public Job getJob(final long id) {
		return _jobRepository.getJob(id);
	}


	@Override
	public JobStatus getJobStatus(final long id) {
		final JobStatus status = _jobRepository.getJobStatus(id);
		// Only active jobs cause an engine to be polled; a null, queued or finished status is
		// returned exactly as the repository holds it.
		if((null != status) && status.isActive()) {
			final List<EngineInfo> engines = _jobRepository.getEngineInfoForJob(id);
			if(engines.size() == 0) {
				_logger.error("Job " + id + " not deployed on any engine.");
				return status;
			}
			
			// Only the first engine in the list is polled.
			updateStatus(id, engines.get(0));  // TODO: job can only run on one engine for now
			// The status is read again so the caller sees what updateStatus just wrote.
			return _jobRepository.getJobStatus(id);
		}
		else {
			return status;
		}
	}
	

	@Override
	public JobStatistics getJobStatistics(final long id) {
		return _jobRepository.getJobStatistics(id);
	}
	

	@Override
	public void updateStatus() {
		final Map<Long, List<EngineInfo>> activeJobs = _jobRepository.getActiveJobsDispatchInfo();
		for(Long id : activeJobs.keySet()) {
			final List<EngineInfo> activeEngines = activeJobs.get(id);
			for (final EngineInfo activeEngine : activeEngines) { // TODO: job can only run on one engine for now
				try {
					// Each job is polled inside its own try, so one unreachable engine does not
					// stop the other jobs from being polled.
					updateStatus(id, activeEngine);
				}
				catch(final Exception e) {
					_logger.error("Could not retrieve status for job " + id + " from engine " + activeEngine, e);
				}
				// The loop stops after the first engine whether or not the poll succeeded.
				break;
			}
		}
		
	}
	

	@Override
	public synchronized void dispatchJobs() {
		// Job IDs are dispatched in the order this array returns them.
		final long[] queue = _jobRepository.getQueuedJobs();
		if(queue.length == 0) {  // No jobs to dispatch
			return;
		}
		
		final List<EngineInfo> allEngines = _clusterRepository.getAllEngineInfo();
		final Map<Long, List<EngineInfo>> activeJobs = _jobRepository.getActiveJobsDispatchInfo();
		final List<EngineInfo> freeEngines = findFreeEngines(allEngines, activeJobs);
		
		int jobIndex = 0;
		for (final EngineInfo engineInfo : freeEngines) {
			// When the queue runs out, the remaining free engines stay idle until a later
			// dispatch.
			if(jobIndex >= queue.length) {
				break;
			}
			
			final long id = queue[jobIndex];
			final Job job = _jobRepository.getJob(id);
			
			try {
				final EngineController engineController = this._engineControllerFactory.getEngineController(engineInfo);
				 
				engineController.startBatchJob(job, _callbackUrl);
				
				_jobRepository.markStarted(id, engineInfo);
				// The index moves on only after the job has started, so a failed start is retried
				// on the next free engine in the same pass. With queue [7, 8] and free engines A,
				// B, C, a failure of 7 on A sends 7 to B and 8 to C; if every start fails, the job
				// stays queued for the next run.
				jobIndex++;
				
				_logger.info("Job " + id + " started on engine " + engineInfo);
			}
			catch(final Exception e) {
				_logger.error("Could not start job " + id + " on engine " + engineInfo, e);
			}
		}
		
	}
	

	@Override
	public long[] getJobQueue() {
		return _jobRepository.getQueuedJobs();
	}
	

	@Override
	public synchronized boolean cancelJob(final long id) {
		final JobStatus status = _jobRepository.getJobStatus(id);
		if(status == null) {
			return false;  // No job
		}
		
		
		// Only a queued job is deleted; a job in any other state is left alone and false is
		// returned.
		if(status.isQueued()) {
			_jobRepository.deleteJob(id);
			return true;  // A queued job will be removed 
		}
		
		return false;  // No job was killed
	}
	

	@Override
	public Map<EngineInfo, Long> getClusterStatus() {
		// Reverses the active-job info into engine to job ID; if an engine is listed under two
		// jobs, whichever job the iteration reaches last wins.
		final Map<EngineInfo, Long> retVal = new HashMap<>();
		final Map<Long, List<EngineInfo>> results = _jobRepository.getActiveJobsDispatchInfo();
		for(Long id : results.keySet()) {
			for(final EngineInfo engineInfo : results.get(id)) {
				retVal.put(engineInfo, id);
			}
		}
		
		return retVal;
	}
	

	/**
	 * Returns the engines, in cluster order, that match no engine under any active job, compared
	 * with EngineInfo.equals; with no active jobs every engine is free.
	 */
	private List<EngineInfo> findFreeEngines(final List<EngineInfo> allEngines, final Map<Long, List<EngineInfo>> activeJobs) {
		final List<EngineInfo> retVal = new ArrayList<>();
		for(final EngineInfo engine : allEngines) {
			boolean found = false;
			for(final List<EngineInfo> activeEngines : activeJobs.values()) {
				for(final EngineInfo activeEngine : activeEngines) {
					if(activeEngine.equals(engine)) {
						found = true;
						break;
					}
				}
				
				if(found) {
					break;
				}
			}
			
			if(!found) {
				retVal.add(engine);  
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Polls one engine for one job. An unknown job is marked as error without a log message. A
	 * fatal error is marked as error and the engine's message is logged. Otherwise transaction
	 * counts are stored, and on completion the job is marked completed before the engine's event
	 * counts, activity names, node counts and flow responses are stored one entry at a time.
	 */
	private void updateStatus(final long id, final EngineInfo engineInfo) {
		final EngineController engineController = _engineControllerFactory.getEngineController(engineInfo);
		
		_logger.debug("Retrieving status for job " + id + " from engine " + engineInfo);

		EngineJobStatus status = engineController.getJobStatus(id);
		if(status.isJobNotFound()) {
			_jobRepository.markError(id, engineInfo);  // Engine doesn't know about this job, change to error status
		}
		else if(status.isFatalError()) {
			_jobRepository.markError(id, engineInfo);
			_logger.error("Engine at " + engineInfo + " returned error message: " + status.getErrorMessage());
		}
		else {
			_jobRepository.updateTransactionCounts(id, 
					                               engineInfo, 
					                               status.getTotalTransactions(), 
					                               status.getCompletedTransactions(), 
					                               status.getErrorTransactions());
			
			if(status.isCompleted()) {
				_logger.info("Job " + id + " on engine " + engineInfo + " completed.");
				_jobRepository.markCompleted(id, engineInfo);
				
				for(Map.Entry<String, Long> entry : status.getEventCounts().entrySet()) {
					_jobRepository.newEventCount(id, engineInfo, entry.getKey(), entry.getValue());
				}
				
				for(Map.Entry<String, SystemStatistics.ActivityDetails> entry : status.getActivityNameMap().entrySet()) {
					// Activity names are stored by job and key only, without the engine.
					_jobRepository.newActivityName(id, entry.getKey(), entry.getValue().getActivityName(), entry.getValue().getActivityMethodName());
				}
				
				for(Map.Entry<String, Long> entry : status.getNodeCounts().entrySet()) {
					_jobRepository.newNodeCount(id, engineInfo, entry.getKey(), entry.getValue());
				}
				
				for(Map.Entry<String, Double> entry : status.getFlowResponse().entrySet()) {
					_jobRepository.newFlowResponse(id, engineInfo, entry.getKey(), entry.getValue());
				}
			}
			else {
				_logger.debug("Job " + id + " on engine " + engineInfo + " in process...");
			}
		}
	}

	@Override
	public List<String> getActiveFlowNames() {
		
		final List<EngineInfo> allEngines = _clusterRepository.getAllEngineInfo();
		
		// Returns the active flows of the first engine that answers and asks no further engines;
		// the result is an empty list if the cluster has no engines or every engine fails.
		for (final EngineInfo engineInfo : allEngines) {
			try {
				final EngineController engineController = this._engineControllerFactory.getEngineController(engineInfo);
				
				return engineController.getActiveFlows();
			} catch(final Exception e) {
				_logger.error("Could not connect to engine at " + engineInfo, e);
			}
		}
		
		_logger.error("No engines available to retrieve names of all active flows");
		return new ArrayList<>();
	}

	

}
