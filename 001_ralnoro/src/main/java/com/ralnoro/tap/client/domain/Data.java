package com.ralnoro.tap.client.domain;

/**
 * One named value of an event or response body. The value is a single object of the type's Java
 * class, or a List of them when the data is an array; it may be null.
 */
public class Data {

	private final String   _name;
	private final DataType _type;
	private final boolean  _array;
	private final Object   _value;

	/**
	 * Nothing checks the value against the type or the array flag. For an array, the value must be
	 * a List.
	 */
	public Data(String name, DataType type, boolean array, Object value) {
		_name = name;
		_type = type;
		_array = array;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public DataType getType() {
		return _type;
	}

	public boolean isArray() {
		return _array;
	}

	public Object getValue() {
		return _value;
	}
}
