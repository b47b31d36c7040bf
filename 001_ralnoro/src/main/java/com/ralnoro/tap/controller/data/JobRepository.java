package com.ralnoro.tap.controller.data;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.batch.JobStatistics;
import com.ralnoro.tap.controller.batch.JobStatus;

import java.util.List;
import java.util.Map;

/**
 * Stores batch jobs, their state, the engines they run on and the statistics collected when they
 * complete.
 */
public interface JobRepository {
	
	/**
	 * Accept a new job and return the new job ID
	 * 
	 * @param eventName
	 * @param inLibraryName
	 * @param inTableName
	 * @param outLibraryName
	 * @param outTableName
	 * @param statsLibraryName
	 * @param statsTableName
	 * @param overwriteOutput
	 * @param isMultithreaded
	 * @param tzOverride
	 * @param tzGlobal
	 * @return the new job ID
	 */
	long newJob(String eventName, 
			    String inLibraryName, 
			    String inTableName, 
                String outLibraryName, 
                String outTableName, 
                String statsLibraryName, 
                String statsTableName, 
                boolean overwriteOutput, 
                boolean isMultithreaded, 
                Job.TimeZoneOverride tzOverride, 
                String tzGlobal);

	
	/**
	 * 
	 * @param id
	 * @return the Job information for a specified job ID
	 */
	Job getJob(long id);
	
	
	/**
	 * Updates the state of the job to STARTED and associates the job with an engine worker
	 * 
	 * @param id
	 * @param engineInfo
	 */
	void markStarted(long id, EngineInfo engineInfo);
	
	
	/**
	 * 
	 * @param id
	 * @return List of engines this job has been deployed to
	 */
	List<EngineInfo> getEngineInfoForJob(long id);
	
	/**
	 * Returns the list of jobs in the queued state
	 * @return the queued job IDs
	 */
	long[] getQueuedJobs();
	
	/**
	 * Updates a job from STARTED to COMPLETED
	 * @param id
	 * @param engineInfo
	 */
	void markCompleted(long id, EngineInfo engineInfo);
	
	/**
	 * Updates a job to the ERROR state
	 * @param id
	 * @param engineInfo
	 */
	void markError(long id, EngineInfo engineInfo);
	
	/**
	 * Returns the list of jobs in state STARTED that are not complete and not error
	 * @return the active job IDs
	 */
	long[] getActiveJobs();
	
	
	/**
	 * Maps each active job ID to the engines it was dispatched to. The controller uses it both to
	 * find busy engines and to choose which jobs to poll.
	 */
	Map<Long, List<EngineInfo>> getActiveJobsDispatchInfo();

	
	/**
	 * Called on every poll of a job that is still running, so it stores the latest counts.
	 */
	void updateTransactionCounts(long id, EngineInfo engineInfo, long totalTransactions, long completedTransactions, long errorTransactions);
	
	
	/**
	 * Overloads taking an EngineInfo are scoped to one engine. Those without one cover the job as
	 * a whole.
	 */
	JobStatus getJobStatus(long id, EngineInfo engineInfo);
	JobStatus getJobStatus(long id);
	
	void newEventCount(long id, EngineInfo engineInfo, String eventName, long count);
	
	/**
	 * Unlike the other statistics, activity names are not tied to an engine.
	 */
	void newActivityName(long id, String key, String activityName, String activityMethodName);
	
	void newNodeCount(long id, EngineInfo engineInfo, String nodeName, long count);
	
	void newFlowResponse(long id, EngineInfo engineInfo, String nodeName, double response);

	
	JobStatistics getJobStatistics(long id, EngineInfo engineInfo);
	JobStatistics getJobStatistics(long id);

	void deleteJobStatistics(long id, EngineInfo engineInfo);
	void deleteJobStatistics(long id);

	void deleteJobStatus(long id, EngineInfo engineInfo);
	void deleteJobStatus(long id);
	
	/**
	 * The controller calls this only for queued jobs, as its way of cancelling them.
	 */
	void deleteJob(long id);
}
