/*
 * Records a snapshot of one job's progress: its creation, start and end times, transaction counts
 * and an error flag. The derived state depends on the times alone. No start time means queued, a
 * start time without an end time means active, and both set means neither.
 */
package com.ralnoro.tap.controller.batch;

import java.io.Serializable;

import javax.xml.datatype.XMLGregorianCalendar;

public class JobStatus implements Serializable {
	private static final long serialVersionUID = 4514466054151965349L;
	
	private final long _id;
	private final XMLGregorianCalendar _createdTime;
	private final XMLGregorianCalendar _startTime;
	private final XMLGregorianCalendar _endTime;
	private final long _totalTransactions;
	private final long _completedTransactions;
	private final long _errorTransactions;
	private final boolean _hasError;
	
	public JobStatus(final long id,
			final XMLGregorianCalendar createdTime,
			final XMLGregorianCalendar startTime,
			final XMLGregorianCalendar endTime,
			final long totalTransactions,
			final long completedTransactions,
			final long errorTransactions,
			final boolean hasError) {
		this._id = id;
		this._createdTime = createdTime;
		this._startTime = startTime;
		this._endTime = endTime;
		this._totalTransactions = totalTransactions;
		this._completedTransactions = completedTransactions;
		this._errorTransactions = errorTransactions;
		this._hasError = hasError;
	}
	
	/**
	 * Describes a newly created job: no start or end time, zero counts and no error, so isQueued
	 * returns true.
	 */
	public JobStatus(final long id, final XMLGregorianCalendar createdTime) {
		this(id, createdTime, null, null, 0, 0, 0, false);
	}

	public long getId() {
		return _id;
	}

	public XMLGregorianCalendar getCreatedTime() {
		return _createdTime;
	}

	public XMLGregorianCalendar getStartTime() {
		return _startTime;
	}

	public XMLGregorianCalendar getEndTime() {
		return _endTime;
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

	public boolean isHasError() {
		return _hasError;
	}
	
	/**
	 * Only the start time is tested, so a status with an end time but no start time still reports
	 * queued.
	 */
	public boolean isQueued() {
		return _startTime == null;
	}
	
	/**
	 * With the start set and the end null this returns true. Once the end time is set it returns
	 * false, as it also does before the start.
	 */
	public boolean isActive() {
		return (_startTime != null) && (_endTime == null);
	}

	@Override
	public String toString() {
		return "JobStatus ["
				+ "_id=" + _id
				+ ", _createdTime=" + _createdTime
				+ ", _startTime=" + _startTime
				+ ", _endTime=" + _endTime
				+ ", _totalTransactions=" + _totalTransactions
				+ ", _completedTransactions=" + _completedTransactions
				+ ", _errorTransactions=" + _errorTransactions
				+ ", _hasError=" + _hasError
				+ "]";
	}
}
