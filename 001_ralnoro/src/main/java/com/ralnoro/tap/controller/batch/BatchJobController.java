/*
 * Declares the operations of a batch job controller: submitting, inspecting and cancelling jobs
 * keyed by long ids, and driving status updates and dispatch. Through the inherited notifyComplete
 * it also receives notices that a job has completed.
 */
package com.ralnoro.tap.controller.batch;

import java.util.List;
import java.util.Map;

public interface BatchJobController extends BatchCompletionNotifier {
	/**
	 * The parameters follow the order of Job's constructor, without the id and the creation time.
	 */
	public long submitJob(String eventName,
			  String inLibraryName,
			  String inTableName,
			  String outLibraryName,
			  String outTableName,
			  String statsLibraryName,
			  String statsTableName,
			  boolean overwriteOutputTable,
			  boolean isMultithreaded,
			  Job.TimeZoneOverride timeZoneOverride,
			  String globalTimeZoneOverrideValue);
	
	public Job getJob(long jobId);
	
	public JobStatus getJobStatus(long jobId);
	
	public JobStatistics getJobStatistics(long jobId);
	
	public long[] getJobQueue();
	
	public boolean cancelJob(long jobId);
	
	public Map<EngineInfo, Long> getClusterStatus();
	
	public void updateStatus();
	
	public void dispatchJobs();
	
	public List<String> getActiveFlowNames();
}
