/*
 * Immutable, serializable description of one extracted value: a name, a data type, an XPath
 * location and optional settings for turning a number into a date. DOMExtractor reads table
 * columns from it, and XPathUtil measures how far its locations climb with "../".
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.io.Serializable;

public class VarInfo implements Serializable {
	private static final long serialVersionUID = -6711324051150849579L;

	private final String _name;
	private final DataTypes _dataType;
	private final String _location;
	/**
	 * When null, DATETIME values are parsed as ISO 8601 text instead of being converted from a
	 * number.
	 */
	private final LongToDateInfo _longToDateInfo;

	public VarInfo(final String name,
			final DataTypes dataType,
			final String location,
			final LongToDateInfo longToDateInfo) {
		_name = name;
		_dataType = dataType;
		_location = location;
		_longToDateInfo = longToDateInfo;
	}

	public String getName() {
		return _name;
	}

	public DataTypes getDataType() {
		return _dataType;
	}

	public String getLocation() {
		return _location;
	}

	public LongToDateInfo getLongToDateInfo() {
		return _longToDateInfo;
	}

	@Override
	public String toString() {
		return "VarInfo [_name=" + _name +
				", _dataType=" + _dataType +
				", _location=" + _location +
				", _longToDateInfo=" + _longToDateInfo +
				"]";
	}
}
