package com.ralnoro.analytics.ph.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class provides enumeration of time translation units.
 */
public class TimeUnit
{
	/**
	 * This map must be declared before the constants below. Static fields initialise in textual
	 * order, and each constructor call puts its instance into this map.
	 */
	static private final Map valueMap = new HashMap();

	/**
	 * Time value in days.
	 */
	static public final TimeUnit DAYS = new TimeUnit("Days");
	/**
	 * Time value in seconds.
	 */
	static public final TimeUnit SECONDS = new TimeUnit("Seconds");
	/**
	 * Time value as specified by set of observations.
	 * This is the way in which the observations are ordered.
	 * The observation order value could be anything including 
	 * time values - in this case timestamps - or a sequential counter.
	 */
	static public final TimeUnit OBS = new TimeUnit("Observation");

    /**
     * Time value has not been specified.
     */
    static public final TimeUnit UNDEFINED = new TimeUnit("Undefined");


    private TimeUnit(String name)
	{
		super();
		m_name = name;
		// Registers each instance under its display name, which is the key fromString() looks up.
		valueMap.put(name, this);
	}

	@Override
	public String toString()
	{
		return m_name;
	}

	/**
	 * Factory method for obtaining the appropriate enumerated value for a given string.
	 * @param value The string value corresponding to the time unit
	 * @return the time unit
	 */
	public static TimeUnit fromString(String value)
	{
		// The match is exact and case-sensitive on the display name, such as "Days" or
		// "Observation". Any other string, including null, yields null.
		return (TimeUnit)valueMap.get(value);
	}

	private String m_name;
}
