/*
 * Declares the monitoring operations: turning statistics counters on and off, collecting
 * statistics, reading them for a time range, and deleting stored records.
 */
package com.ralnoro.tap.controller.monitor;

import javax.xml.datatype.XMLGregorianCalendar;

public interface Monitor {

	public boolean isCountersEnabled();

	public void enableCounters();

	public void disableCounters();

	public SystemStatistics getSystemStatisticsForLastMinutes(int minutes);

	public SystemStatistics getSystemStatistics(XMLGregorianCalendar since, XMLGregorianCalendar before);

	public void collectStatistics();

	public void clearRecordsOlderThan(int days);

	public void clearAllRealtimeData();

}
