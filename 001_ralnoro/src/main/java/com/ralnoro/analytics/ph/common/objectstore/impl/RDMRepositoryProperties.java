package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;
import com.ralnoro.rtdm.smartobj.impl.RDMRepositoryType;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains the metadata associated with the item.
 * 
 */
public class RDMRepositoryProperties {
	private Map<String, String> m_properties = new HashMap<String, String>();
	private static final String Type = "RepositoryType";
	private static final String CreateDate = "CreatedDate";

	/**
	 * Create a plain instance.
	 * 
	 * @param type
	 *            the type of the item
	 * @param createDate
	 *            the item's date
	 */
	public RDMRepositoryProperties(RDMRepositoryType type, Date createDate) {
		// Both values are kept as strings in the map. A null type throws NullPointerException from
		// toString().
		super();
		set(Type, type.toString());
		set(CreateDate, TimeUtilities.formatTime(createDate));
	}

	/**
	 * Returns the item's created on day.
	 * 
	 * @return the created on day
	 */
	public Calendar getCreatedOn() {
		String propStr = get(CreateDate);
		try {
			// The stored date comes from TimeUtilities.formatTime, so parsing only fails if the
			// two formats disagree. That failure surfaces as an assertion exception with an empty
			// message.
			return TimeUtilities.getTimeFromString(propStr);
		} catch (ParseException e) {
			throw new RDMAssertionException("");
		}
	}

	/**
	 * Returns the type of the item.
	 * 
	 * @return the item's type
	 */
	public RDMRepositoryType getType() {
		// valueOf throws IllegalArgumentException if the stored string names no enum constant, and
		// NullPointerException if it is absent.
		return RDMRepositoryType.valueOf(get(Type));
	}

	/**
	 * Gets a property.
	 * 
	 * @param key
	 *            the key for the property
	 * @return the value of the property
	 */
	private String get(String key) {
		return m_properties.get(key);
	}

	/**
	 * Sets a property.
	 * 
	 * @param key
	 *            the key for the property
	 * @param value
	 *            the value of the property
	 */
	private String set(String key, String value) {
		// The previous value, or null, is returned.
		return m_properties.put(key, value);
	}

}
