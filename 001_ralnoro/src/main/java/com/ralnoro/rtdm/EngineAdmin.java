package com.ralnoro.rtdm;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.rtdm.batch.BatchStatus;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.List;

/**
 * Describes operations that are made available to other processes for controlling or querying 
 * status of the engine, such as starting batch processes.
 * 
 */
public interface EngineAdmin {
	/**
	 * Synchronize the cached mapping and scoring contents with the database.
	 * 
	 * @throws RTDMException
	 */
	public void synchronizeCache() throws RTDMException;

	/**
	 * Refresh the JDBC connection pools described by the request, so that the engine
	 * picks up replaced or added JDBC driver jar files.
	 * 
	 * @throws RTDMException
	 */
	public void refreshJDBCConnections(RefreshJDBCConnections refreshRequest) throws RTDMException;

	/** Indicates whether logging out of RDM connections is enabled */
	public boolean isUserLogOn();

	/** Enables (or disables) automatic logout for all operations */
	public void setUserLogOn(boolean userLogOn);

	/**
	 * Returns whether statistics collection is currently enabled.
	 */
	public boolean isStatisticsCollectionEnabled();
	
	/**
	 * Enables statistics collection. A number of performance metrics are gathered
	 * from the engine at periodic intervals, such as the number of events 
	 * processed. This method does nothing if statistics collections is
	 * already enabled.
	 */
	public void enableStatisticsCollection();
	
	/**
	 * Disables statistics collection. This method does nothing if statistics
	 * collection is not enabled.
	 */
	public void disableStatisticsCollection();
	
	/**
	 * Returns a snapshot of the statistics gathered from the engine. This
	 * block of information is only gathered if statistics collection is
	 * enabled.
	 * 
	 * @return			a snapshot of statistics
	 */
	public SystemStatistics getSystemStatistics();

	/**
	 * Perform a batch scoring run on one or more records.
	 * 
	 * @param eventId The ID of the batch run, used later to query its status.
	 * @param flowName Name of the flow (MODEL or EVENT) to run.
	 * @param inputConnectionName Name of the source connection to read data from.
	 * @param inputTableName Name of the source table to read data from.
	 * @param inputSchemaName Name of the source schema containing "inputTableName"
	 * @param outputConnectionName Name of the connection to write data to.
	 * @param outputTableName Name of the table to write data to.
	 * @param outputSchemaName Name of the target schema that contains "outputTableName"
	 * @param outputFilter Name of one of the output filters defined in the model maintenance data
	 * @param recordingType Control whether to record only errors, everything, nothing or only run success/failure
	 * @param threadingType Control whether to run all threads synchronously, asynchronously or in batches
	 * @param timeZoneOverride Control whether to override or use the timestamp value from the data
	 * @param userName The name of the user invoking the batch scoring run
	 */
	public void batchRun(long eventId,
			String flowName,
			String inputConnectionName,
			String inputTableName,
			String inputSchemaName,
			String outputConnectionName,
			String outputTableName,
			String outputSchemaName,
			String outputFilter,
			BatchRecordingType recordingType,
			BatchThreadingType threadingType,
			BatchTimeZoneOverride timeZoneOverride,
			String userName) throws RTDMException;
	

	/**
	 * Retrieves the status of the most recent batch scoring run specified by the event ID.  
	 * 
	 * @param eventId The ID defined in the batch run request.
	 */
	public BatchStatus getBatchStatus(long eventId);
	
	/**
	 * Retrieves an unordered List of Strings representing the EventDefinition names of the active Flows
	 */
	public List<String> getActiveFlowNames();
	
	/**
	 * Retrieves an unordered List of Strings representing the EventDefinition names of the active Events
	 */
	public List<String> getActiveEventNames();
	
	
	/**
	 * Retrieves an EventDefinition by its name if active in the engine.
	 * @param eventDefName
	 * @return the requested event definition, if present in the engine, and null otherwise.
	 */
	public EventDefinition getActiveEvent(String eventDefName);

}
