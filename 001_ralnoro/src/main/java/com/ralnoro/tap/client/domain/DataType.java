package com.ralnoro.tap.client.domain;

/**
 * The value types a client event carries: the scalar types and tables.
 */
public enum DataType {
	BOOLEAN,
	INT,
	FLOAT,
	DATETIME,
	STRING,
	/**
	 * TABLE is the one type whose value is not a single scalar.
	 */
	TABLE
}
