/*
 * Adds a job id to the statistics snapshot of the parent class and passes every other value to the
 * parent constructor unchanged. The fixed serialVersionUID keeps serialized forms compatible as
 * long as the class's shape stays the same.
 */
package com.ralnoro.tap.controller.batch;

import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class JobStatistics extends SystemStatistics {
	private static final long serialVersionUID = -6020962543821549783L;
	
	private final long _id;
	
	public JobStatistics(final XMLGregorianCalendar startTime,
						 final XMLGregorianCalendar endTime,
						 final Map<String, Long> eventCountMap,
						 final Map<String, ActivityDetails> activityNameMap,
						 final Map<String, Long> nodeCountMap,
						 final Map<String, Double> averageFlowResponseTimeInMillisecondsMap,
						 final long id) {
		super(startTime, endTime, eventCountMap, activityNameMap, nodeCountMap, averageFlowResponseTimeInMillisecondsMap);
		
		_id = id;
	}

	public long getId() {
		return _id;
	}
}
