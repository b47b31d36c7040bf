/*
 * Runs at most one batch job at a time on a shared ExecutorService by handing it to a
 * BatchExecutor, and reports the job's status. batchRun checks isBusy, records the job id, then
 * queues a task that calls the driver and logs any Throwable rather than passing it on. The caller
 * gets true once the job is queued, not when it finishes. getBatchStatus fills the gap between
 * queuing and the driver starting by reporting the recorded job as INITIALIZING while the driver
 * still says NOT_LOADED.
 */
package com.ralnoro.rtdm.batch;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchJobStateType;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;

import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchService {
   private static final Logger _logger = LogManager.getLogger(BatchService.class);

   private final ExecutorService _executor;

   private BatchExecutor _batchDriver = null;

   /**
    * Zero means no job has been started; getBatchStatus never replaces a NOT_LOADED status with
    * INITIALIZING for id zero.
    */
   private long _jobId = 0;

   public BatchService(BatchExecutor batchDriver, ExecutorService executor) {
      this._batchDriver = batchDriver;
      this._executor = executor;
   }

   public void setUseNodeCounts(boolean useNodeCounts) {
      _batchDriver.setUseNodeCounts(useNodeCounts);
   }

   public boolean batchRun(final long jobId, final String monitorURL, final String eventName, final String inLibrary, final String inTable, final String outLibrary, final String OutTable,
         final String statsLibrary, final String statsTable, final BatchRecordingType recordingOptions, final BatchThreadingType threadingOptions,
         final BatchTimeZoneOverride timeZoneOptions, final String timeZoneColumnOrId) throws RTDMException {
      // A new job is refused, not waited on, while the recorded job is initializing or in
      // progress.
      if (isBusy()) {
         return false;
      }
      // Set before the task is queued so that a status query made right after this returns already
      // sees the new job as busy.
      this._jobId = jobId;

      final Runnable task = new Runnable() {
         @Override
         public void run() {
            try {
               _batchDriver.batchRun(jobId, monitorURL, eventName, inLibrary, inTable, outLibrary, OutTable, statsLibrary, statsTable, recordingOptions, threadingOptions,
                     timeZoneOptions, timeZoneColumnOrId);
            } catch (Throwable t) {
               // The caller has already received true, so a failure thrown by the driver only
               // reaches the log here.
               _logger.error("Asynchronous batch job execution resulted in fault", t);
            }
         }
      };
      _executor.execute(task);

      if (_logger.isTraceEnabled()) {
         _logger.trace("Batch job queued for execution: " + eventName + " " + jobId);
      }
      return true;

   }

   public BatchStatus getBatchStatus(final long jobId) {
      BatchStatus retVal = this._batchDriver.getBatchStatus(jobId);
      // Example: after batchRun(42, ...) queues its task, the driver may still report NOT_LOADED
      // for 42; this returns INITIALIZING, so isBusy is true and a second batchRun is refused.
      if (this._jobId == jobId && retVal.getJobState() == BatchJobStateType.NOT_LOADED && this._jobId != 0) {
         return BatchStatus.createInitializing();
      }
      return retVal;
   }

   public long getCurrentJobId() {
      return this._jobId;
   }

   public boolean isBusy() {
      // Checks only the most recently recorded job id.
      return getBatchStatus(_jobId).isBusy();
   }
}
