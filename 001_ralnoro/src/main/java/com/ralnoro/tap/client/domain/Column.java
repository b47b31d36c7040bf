package com.ralnoro.tap.client.domain;

/**
 * One column of a client-side table: its name and value type.
 */
public class Column {

	private final String   _name;
	private final DataType _type;

	/**
	 * Name and type are kept as given; nothing checks them for null.
	 */
	public Column(String name, DataType type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public DataType getType() {
		return _type;
	}
}
