/*
 * Immutable snapshot of a batch job. It inherits start and end times and the per-event, activity,
 * node and response-time maps from SystemStatistics. It adds the job state, an error message, the
 * completed, error and total counts, and the elapsed seconds. The convenience constructors fix the
 * state to INITIALIZING, FATAL_ERROR or IN_PROGRESS. The factories produce NOT_LOADED and
 * INITIALIZING with no start time. BatchService relies on isBusy to refuse a second job.
 */
package com.ralnoro.rtdm.batch;

import com.ralnoro.analytics.ph.common.jaxb.BatchJobStateType;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.io.Serializable;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class BatchStatus extends SystemStatistics implements Serializable {
   private static final long serialVersionUID = -7024001119963629594L;

   /**
    * Records when this snapshot object was built, not when the job started, and is serialized with
    * it.
    */
   private final long _createdTimestamp = System.currentTimeMillis();
   private final BatchJobStateType _jobState;

   private final String _errorMessage;

   private final long _completedCount, _errorCount, _totalCount;
   private final double _elapsedSeconds;

   public BatchStatus(final XMLGregorianCalendar _startTime, final XMLGregorianCalendar _endTime, final Map<String, Long> _eventCounts,
         final Map<String, ActivityDetails> _activityNameMap, final Map<String, Long> _nodeCounts, final Map<String, Double> _averageFlowResponseTimeInMilliseconds,
         final BatchJobStateType _jobState, final String _errorMessage, final long _completedCount, final long _errorCount, final long _totalCount, final double _elapsedSeconds) {
      super(_startTime, _endTime, _eventCounts, _activityNameMap, _nodeCounts, _averageFlowResponseTimeInMilliseconds);
      this._jobState = _jobState;
      this._errorMessage = _errorMessage;
      this._completedCount = _completedCount;
      this._errorCount = _errorCount;
      this._totalCount = _totalCount;
      this._elapsedSeconds = _elapsedSeconds;
   }

   /**
    * Holds only a start time; all the statistics maps are null and the counts are zero.
    */
   public BatchStatus(final XMLGregorianCalendar _startTime) {
      this(_startTime, null, null, null, null, null, BatchJobStateType.INITIALIZING, null, 0L, 0L, 0L, 0.0);
   }

   /**
    * Keeps the counts reached before the failure; elapsed seconds is fixed at 0.0.
    */
   public BatchStatus(final XMLGregorianCalendar _startTime, final String _errorMessage, final long _completedCount, final long _errorCount, final long _totalCount) {
      this(_startTime, null, null, null, null, null, BatchJobStateType.FATAL_ERROR, _errorMessage, _completedCount, _errorCount, _totalCount, 0.0);
   }

   /**
    * Progress snapshot with counts and elapsed time but no statistics maps.
    */
   public BatchStatus(final XMLGregorianCalendar _startTime, final long _completedCount, final long _errorCount, final long _totalCount, final double _elapsedSeconds) {
      this(_startTime, null, null, null, null, null, BatchJobStateType.IN_PROGRESS, null, _completedCount, _errorCount, _totalCount, _elapsedSeconds);
   }

   /**
    * No start time, no maps and zero counts.
    */
   public static BatchStatus createNotLoaded() {
      return new BatchStatus(null, null, null, null, null, null, BatchJobStateType.NOT_LOADED, null, 0L, 0L, 0L, 0.0);
   }

   public static BatchStatus createInitializing() {
      return new BatchStatus(null, null, null, null, null, null, BatchJobStateType.INITIALIZING, null, 0L, 0L, 0L, 0.0);
   }

   public long getCreatedTimestamp() {
      return _createdTimestamp;
   }

   public BatchJobStateType getJobState() {
      return _jobState;
   }

   public String getErrorMessage() {
      return _errorMessage;
   }

   public long getCompletedCount() {
      return _completedCount;
   }

   public long getErrorCount() {
      return _errorCount;
   }

   public long getTotalCount() {
      return _totalCount;
   }

   public double getElapsedSeconds() {
      return _elapsedSeconds;
   }

   /**
    * Only INITIALIZING and IN_PROGRESS are busy. Example: a NOT_LOADED status is neither busy nor
    * done, so BatchService will accept a new job for it.
    */
   public boolean isBusy() {
      return _jobState == BatchJobStateType.INITIALIZING || _jobState == BatchJobStateType.IN_PROGRESS;
   }

   /**
    * True only for COMPLETE and FATAL_ERROR.
    */
   public boolean isDone() {
      return _jobState == BatchJobStateType.COMPLETE || _jobState == BatchJobStateType.FATAL_ERROR;
   }
}
