/*
 * Stores values of several types under string paths in a single HashMap. Every typed setter puts
 * into that same map. Every typed getter reads from it and casts to the type it names. A path that
 * was never set returns null from any getter. Setting a path again replaces its value whatever the
 * earlier type was.
 */
package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.common.RTDMTable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to construct payload objects keyed by path.
 * 
 */
public class Payload {

	/**
	 * One store shared by all typed accessors, with no per-type separation. After setLong("a", 1L)
	 * and then setString("a", "x"), only "x" remains.
	 */
	final private Map<String, Object> _map;

	public Payload() {
		_map = new HashMap<String, Object>();
	}

	public void setObject(final String path, final Object value) {
		_map.put(path, value);
	}

	public void setBoolean(final String path, final Boolean value) {
		_map.put(path, value);
	}

	public void setBooleanArray(final String path, final List<Boolean> value) {
		_map.put(path, value);
	}

	public void setLong(final String path, final Long value) {
		_map.put(path, value);
	}

	public void setLongArray(final String path, final List<Long> value) {
		_map.put(path, value);
	}

	public void setDouble(final String path, final Double value) {
		_map.put(path, value);
	}

	public void setDoubleArray(final String path, final List<Double> value) {
		_map.put(path, value);
	}

	public void setCalendar(final String path, final Calendar value) {
		_map.put(path, value);
	}

	public void setCalendarArray(final String path, final List<Calendar> value) {
		_map.put(path, value);
	}

	public void setString(final String path, final String value) {
		_map.put(path, value);
	}

	public void setStringArray(final String path, final List<String> value) {
		_map.put(path, value);
	}

	public void setRTDMTable(final String path, final RTDMTable value) {
		_map.put(path, value);
	}

	public void setRTDMTableArray(final String path, final List<RTDMTable> value) {
		_map.put(path, value);
	}

	public Object getObject(final String path) {
		return _map.get(path);
	}

	public Boolean getBoolean(final String path) {
		// The cast fails with ClassCastException when the path holds another type, for example a
		// Long set through setLong or setObject.
		return (Boolean) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<Boolean> getBooleanArray(final String path) {
		// This unchecked cast checks only that the value is a List, not its elements. A
		// List<String> stored under a path comes back from getBooleanArray without error, and
		// fails only when an element is used as a Boolean.
		return (List<Boolean>) _map.get(path);
	}

	public Long getLong(final String path) {
		return (Long) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<Long> getLongArray(final String path) {
		return (List<Long>) _map.get(path);
	}

	public Double getDouble(final String path) {
		return (Double) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<Double> getDoubleArray(final String path) {
		return (List<Double>) _map.get(path);
	}

	public Calendar getCalendar(final String path) {
		return (Calendar) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<Calendar> getCalendarArray(final String path) {
		return (List<Calendar>) _map.get(path);
	}

	public String getString(final String path) {
		return (String) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<String> getStringArray(final String path) {
		return (List<String>) _map.get(path);
	}

	public RTDMTable getRTDMTable(final String path) {
		return (RTDMTable) _map.get(path);
	}

	@SuppressWarnings("unchecked")
	public List<RTDMTable> getRTDMTableArray(final String path) {
		return (List<RTDMTable>) _map.get(path);
	}

	@Override
	public String toString() {
		// Prints every entry through HashMap.toString, so the order of the entries is not fixed.
		return "Payload [_map=" + _map + "]";
	}

}
