package com.ralnoro.rtdm.batch;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;

/**
 * An interface for batch execution of score events.
 *
 */
public interface BatchExecutor {

   /* Initiate a batch execution. One score event will be run for each observation in the input dataset. Different output datasets can be
    * generated based on what is recorded.
    * @param jobId Identifier of the batch job
    * @param monitorURL The URL of the PerformanceMonitor object
    * @param eventName  Name of the score event against which batch data is to be passed
    * @param inLibrary Name of the library on the SAS server containing the dataset with event input data
    * @param inTable Name of the input dataset
    * @param outLibrary Name of the SAS library for the destination dataset on the SAS server
    * @param OutTable Name of the output table
    * @param statsLibrary Name of the library where the dataset with current Batch Job execution statistics exists. 
    * @param statsTable Name of the dataset that is updated with the number of inputs processed by the batch score execution
    * @param recordingOptions Control which data is passed out to the output table
    * @param threadingOptions Optionally modify the global threading options
    * @param timeZoneOptions Specifies an override for the time zone.
    * @param timeZoneColumnOrId Name of a variable holding a time zone value, or a time zone identifier
    */
   void batchRun(long jobId, String monitorURL, String eventName, String inLibrary, String inTable, String outLibrary, String OutTable, String statsLibrary, String statsTable,
         BatchRecordingType recordingOptions, BatchThreadingType threadingOptions, BatchTimeZoneOverride timeZoneOptions, String timeZoneColumnOrId) throws RTDMException;

   /**
    * Returns the status of the given job; BatchService relies on NOT_LOADED meaning the driver has
    * not yet picked up a queued job.
    */
   BatchStatus getBatchStatus(final long batchJobId);

   /**
    * Whether node counts are collected during batch runs.
    */
   boolean isUseNodeCounts();

   /**
    * Sets node-count collection; applies to runs started after the call.
    */
   void setUseNodeCounts(boolean useNodeCounts);
}
