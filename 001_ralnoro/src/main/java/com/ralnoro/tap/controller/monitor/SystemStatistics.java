package com.ralnoro.tap.controller.monitor;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Counts and activity names for one time span. The getters return read-only views, or null if null
 * was passed in; the two pruning methods change the maps in place.
 */
public class SystemStatistics implements Serializable {

	private static final long serialVersionUID = -1231898249053450670L;

	private final XMLGregorianCalendar _startTime;
	private final XMLGregorianCalendar _endTime;
	private final Map<String,Long> _eventCounts;
	private final Map<String,ActivityDetails> _activityNameMap;
	private final Map<String,Long> _nodeCounts;
	private final Map<String,Double> _averageFlowResponseTimeInMilliseconds;

	public static class ActivityDetails implements Serializable {

		private static final long serialVersionUID = 7416504466823250268L;
		private final String _activityName;
		private final String _activityMethodName;

		public ActivityDetails(String activityName, String activityMethodName) {
			_activityName = activityName;
			_activityMethodName = activityMethodName;
		}
		public String getActivityName() {
			return _activityName;
		}
		public String getActivityMethodName() {
			return _activityMethodName;
		}
		@Override
		public String toString() {
			return "ActivityDetails [_activityName=" + _activityName + ", _activityMethodName=" + _activityMethodName
					+ "]";
		}

	}

/**
 * Creates a statistics summary object
 * @param startTime Start time of time span for which statistics are retrieved
 * @param endTime End time of time span for which statistics are retrieved
 * @param eventCounts Map where key = event name, value = count
 * @param activityNameMap Maps GUID of each activity to its name and the method implementing it.
 * @param nodeCounts Map where key = node name, value = count
 * @param averageFlowResponseInMilliseconds Average flow response times in ms by activity GUID.
 */
	public SystemStatistics(XMLGregorianCalendar startTime,
			XMLGregorianCalendar endTime, Map<String, Long> eventCounts,
			Map<String, ActivityDetails> activityNameMap, Map<String,Long> nodeCounts, Map<String,Double> averageFlowResponseInMilliseconds) {
		_startTime = startTime;
		_endTime = endTime;
		_eventCounts = eventCounts;
		_activityNameMap = activityNameMap;
		_nodeCounts = nodeCounts;
		_averageFlowResponseTimeInMilliseconds = averageFlowResponseInMilliseconds;
	}

	public XMLGregorianCalendar getStartTime() {
		return _startTime;
	}

	public XMLGregorianCalendar getEndTime() {
		return _endTime;
	}

	public Map<String, Long> getEventCounts() {
		return _eventCounts==null ? null : Collections.unmodifiableMap(_eventCounts);
	}

	public Map<String, ActivityDetails> getActivityNameMap() {
		return _activityNameMap==null ? null : Collections.unmodifiableMap(_activityNameMap);
	}

	public Map<String, Long> getNodeCounts() {
		return _nodeCounts==null ? null : Collections.unmodifiableMap(_nodeCounts);
	}

	public Map<String, Double> getAverageFlowResponseTimeInMilliseconds() {
		return _averageFlowResponseTimeInMilliseconds==null? null : Collections.unmodifiableMap(_averageFlowResponseTimeInMilliseconds);
	}

	/**
	 * The map must allow removal through its iterator, and a null count throws
	 * NullPointerException.
	 */
	private void eliminateZeroCounts(Map<String,Long> map) {
		Iterator<Entry<String, Long>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Long> entry = it.next();
			if (entry.getValue().longValue()==0) it.remove();
		}
	}

	/**
	 * Eliminates entries where count is 0 from _eventCounts and _nodeCounts (makes map smaller)
	 */
	public void eliminateZeroCounts() {
		eliminateZeroCounts(_eventCounts);
		eliminateZeroCounts(_nodeCounts);
	}

	private String truncateString(String original, int maxSize) {
		if (original==null) return original;
		// When maxSize equals the length, the substring is the whole string, so only longer
		// strings are shortened; for example "abcdef" with 4 gives "abcd".
		if (maxSize > original.length()) return original;
		return original.substring(0, maxSize);
	}

	/**
	 * Takes all ActivityDetails from SystemStatistics objects and stores in a single map provided as the masterMap.
	 * Activity method names are truncated to a max of activityMaxSize
	 * Any entries that match existing entries in masterMap (after truncation) are removed from _activityNameMap
	 * @param masterMap
	 * @param activityMaxSize
	 */
	public void truncateAndEliminateDuplicateNames(Map<String,ActivityDetails> masterMap,int activityMaxSize) {
		// _activityNameMap must not be null. What is left afterwards is only new keys or entries
		// whose details differ from masterMap.
		Iterator<Entry<String, ActivityDetails>> it = _activityNameMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, ActivityDetails> entry = it.next();
			String key = entry.getKey();
			ActivityDetails value = entry.getValue();
			// truncate the activity method name
			value = new ActivityDetails(
					value.getActivityName(),
					truncateString(value.getActivityMethodName(), activityMaxSize));
			entry.setValue(value);
			// if key already in masterMap and masterMap value matches SystemStatastic value, remove entry from _activityNameMap
			if (masterMap.containsKey(key)) {
				ActivityDetails master = masterMap.get(key);
				// Entries are compared by toString, so name and method both have to match. A
				// changed entry stays here but masterMap keeps the old value.
				if (master.toString().equals(value.toString())) {
					it.remove();
				}

			}
			else {
				// new entry for new key, putting in master map
				masterMap.put(key, value);
			}

		}
	}

	@Override
	public String toString() {
		return "SystemStatistics [_startTime=" + _startTime + ", _endTime="
				+ _endTime + ", _eventCounts=" + _eventCounts
				+ ", _activityNameMap=" + _activityNameMap + ", _nodeCounts="
				+ _nodeCounts + ", _averageFlowResponseTimeInMilliseconds="
				+ _averageFlowResponseTimeInMilliseconds + "]";
	}


}
