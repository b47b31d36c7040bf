package com.ralnoro.tap.client.domain;

import java.util.List;

/**
 * A client-side table: the column definitions and the rows, each row holding one cell per column
 * in column order (Boolean, Long, Double, XMLGregorianCalendar or String).
 */
public class Table {

	private final List<Column>       _columns;
	private final List<List<Object>> _rows;

	/**
	 * Both lists are kept as given; nothing checks that each row has one cell per column.
	 */
	public Table(List<Column> columns, List<List<Object>> rows) {
		_columns = columns;
		_rows = rows;
	}

	public List<Column> getColumns() {
		return _columns;
	}

	public List<List<Object>> getRows() {
		return _rows;
	}
}
