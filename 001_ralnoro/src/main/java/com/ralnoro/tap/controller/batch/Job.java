/*
 * Holds the description of one batch job request, fixed at construction: its input, output and
 * statistics tables, the overwrite and threading flags, the time zone override choice and the
 * creation time. The class is Serializable and has no behaviour beyond accessors and a toString
 * for logs.
 */
package com.ralnoro.tap.controller.batch;

import java.io.Serializable;

import javax.xml.datatype.XMLGregorianCalendar;

public class Job implements Serializable {
	/**
	 * Each constant carries a display string, and fromValue maps such a string back to its
	 * constant.
	 */
	public enum TimeZoneOverride {
		NONE ("None"),
		GLOBAL ("Global"),
		COLUMN ("Column");

		private final String value;
		
		private TimeZoneOverride(final String v) {
			value = v;
		}

		public String value() {
			return value;
		}
		
		/**
		 * Matching is exact and case-sensitive. Global returns GLOBAL, while global, an unknown
		 * string or null throws IllegalArgumentException with that value as its message.
		 */
		public static TimeZoneOverride fromValue(final String v) {
			for (final TimeZoneOverride c: TimeZoneOverride.values()) {
				if (c.value.equals(v)) {
					return c;
				}
			}
			throw new IllegalArgumentException(v);
		}
	}
	
	private final long _id;
	private final String _eventName;
	private final String _inLibraryName;
	private final String _inTableName;
	private final String _outLibraryName;
	private final String _outTableName;
	private final String _statsLibraryName;
	private final String _statsTableName;
	private final boolean _overwriteOutputTable;
	private final boolean _isMultithreaded;
	private final TimeZoneOverride _timeZoneOverride;
	/**
	 * This value is stored separately from _timeZoneOverride, and the class does not check that
	 * the two agree.
	 */
	private final String _globalTimeZoneOverrideValue;
	
	/**
	 * The calendar is stored as passed, not copied, so later changes to the caller's object show
	 * through getCreated.
	 */
	private final XMLGregorianCalendar _created;

	/**
	 * The constructor only assigns fields and checks no argument, so null names or a null override
	 * are kept as given.
	 */
	public Job(final long id, final String eventName, final String inLibraryName, final String inTableName,
			   final String outLibraryName, final String outTableName, final String statsLibraryName,
			   final String statsTableName, final boolean overwriteOutputTable, final boolean isMultithreaded,
			   final TimeZoneOverride timeZoneOverride, final String globalTimeZoneOverrideValue, final XMLGregorianCalendar created) {
		this._id = id;
		this._eventName = eventName;
		this._inLibraryName = inLibraryName;
		this._inTableName = inTableName;
		this._outLibraryName = outLibraryName;
		this._outTableName = outTableName;
		this._statsLibraryName = statsLibraryName;
		this._statsTableName = statsTableName;
		this._overwriteOutputTable = overwriteOutputTable;
		this._isMultithreaded = isMultithreaded;
		this._timeZoneOverride = timeZoneOverride;
		this._globalTimeZoneOverrideValue = globalTimeZoneOverrideValue;
		this._created = created;
	}

	public long getId() {
		return _id;
	}

	public String getEventName() {
		return _eventName;
	}

	public String getInLibraryName() {
		return _inLibraryName;
	}

	public String getInTableName() {
		return _inTableName;
	}

	public String getOutLibraryName() {
		return _outLibraryName;
	}

	public String getOutTableName() {
		return _outTableName;
	}

	public String getStatsLibraryName() {
		return _statsLibraryName;
	}

	public String getStatsTableName() {
		return _statsTableName;
	}

	public boolean isOverwriteOutputTable() {
		return _overwriteOutputTable;
	}

	public boolean isMultithreaded() {
		return _isMultithreaded;
	}

	public TimeZoneOverride getTimeZoneOverride() {
		return _timeZoneOverride;
	}

	public String getGlobalTimeZoneOverrideValue() {
		return _globalTimeZoneOverrideValue;
	}

	public XMLGregorianCalendar getCreated() {
		return _created;
	}

	/**
	 * The text leaves out the time zone override and its global value.
	 */
	@Override
	public String toString() {
		return "Job ["
				+ "_id=" + _id + ", "
				+ "_eventName=" + _eventName + ", _inLibraryName=" + _inLibraryName + ", _inTableName="
				+ _inTableName + ", _outLibraryName=" + _outLibraryName + ", _outTableName=" + _outTableName
				+ ", _statsLibraryName=" + _statsLibraryName + ", _statsTableName=" + _statsTableName + ", _overwriteOutputTable="
				+ _overwriteOutputTable + ", _isMultithreaded=" + _isMultithreaded + ", _created=" + _created + "]";
	}
}
