/*
 * Declares storage for real-time engine statistics: event counts, node counts, flow response times
 * and activity names, each written with an engine and a time window or a timestamp, and read back
 * as name-keyed maps for a time range. It also stores system statistics, purges records by
 * timestamp or by age, and builds the timestamps used for these calls.
 */
package com.ralnoro.tap.controller.data;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public interface RealtimeStatisticsRepository {
	
	// Event Counts
	void newEventCount(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String eventName, long count);
	/**
	 * Writes a whole map at once, keyed by event name, for the same engine and window that
	 * newEventCount takes.
	 */
	void newEventCounts(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Long> eventCounts);
	/**
	 * Returns counts keyed by event name for records within the given start and end times.
	 */
	Map<String, Long> getEventCounts(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime);
	
	// Node Counts
	void newNodeCount(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String eventName, long count);
	void newNodeCounts(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Long> nodeCounts);
	Map<String, Long> getNodeCounts(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime);
	
	// Flow Response Times
	void newFlowResponse(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String eventName, double response);
	void newFlowResponses(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Double> flowResponses);
	Map<String, Double> getFlowResponses(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime);

	// Activity Names
	void newActivityName(XMLGregorianCalendar timestamp, String key, String activityName, String activityMethodName);
	/**
	 * The map keys play the same role as the key argument of newActivityName.
	 */
	void newActivityNames(XMLGregorianCalendar timestamp, Map<String, SystemStatistics.ActivityDetails> activityNames);
	Map<String, SystemStatistics.ActivityDetails> getActivityNames(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime);
	
	// System Statistics
	void newSystemStatistics(EngineInfo engineInfo, SystemStatistics systemStatistics);
	
	// Purging
	void deleteEventCountsBefore(XMLGregorianCalendar timestamp);
	void deleteNodeCountsBefore(XMLGregorianCalendar timestamp);
	void deleteFlowResponsesBefore(XMLGregorianCalendar timestamp);
	void deleteActivityNamesBefore(XMLGregorianCalendar timestamp);
	/**
	 * Deletes all four kinds of record older than the timestamp in one call.
	 */
	void deleteRecordsBefore(XMLGregorianCalendar timestamp);  // convenience method
	
	void clearRecordsOlderThan(int age);
	void clearAllData();

	
	// Timestamps
	XMLGregorianCalendar getCurrentTimestamp();
	/**
	 * Derives an earlier timestamp from the given one by the given age in seconds.
	 */
	XMLGregorianCalendar getTimestampOlderThanSeconds(XMLGregorianCalendar timestamp, int age);
	XMLGregorianCalendar getTimestampOlderThan(int age);
}
