/*
 * Defines the operations a caller runs against one engine: submit a batch job with a callback URL,
 * poll its status by id, list active flows, switch statistics collection on or off, and read
 * statistics and engine identity.
 */
package com.ralnoro.tap.controller.engine;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.List;

public interface EngineController {
	public void startBatchJob(Job job, String callbackUrl);
	
	public EngineJobStatus getJobStatus(long id);
	
	public List<String> getActiveFlows();
	
	public boolean isStatisticsCollectionEnabled();
	
	public void enableStatisticsCollection();
	
	public void disableStatisticsCollection();
	
	public SystemStatistics getSystemStatistics();

	public EngineInfo getEngineInfo();
}
