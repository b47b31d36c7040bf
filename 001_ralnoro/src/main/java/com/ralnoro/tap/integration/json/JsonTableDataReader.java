/*
 * Reads the data part of a table as a list of rows. Each array member is parsed by a new
 * JsonTableRowReader, which checks the row's values against the column list given at construction.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.tap.integration.json.core.JsonArrayReader;

import java.io.IOException;
import java.util.List;

public class JsonTableDataReader extends JsonArrayReader<TableRowType> {
	/**
	 * Column definitions shared by every row reader; their order and types decide how each row's
	 * values are read.
	 */
	private final List<TableColumnType> _metadata;
	
	public JsonTableDataReader(JsonParser jp, List<TableColumnType> metadata, String path, int leaf) {
		super(jp, path, leaf);
		_metadata = metadata;
	}

	public JsonTableDataReader(JsonParser jp, List<TableColumnType> metadata, String path, String leaf) {
		super(jp, path, leaf);
		_metadata = metadata;
	}

	public JsonTableDataReader(JsonParser jp, List<TableColumnType> metadata, String path) {
		super(jp, path);
		_metadata = metadata;
	}

	@Override
	protected TableRowType readMember(int i) throws JsonParseException, IOException {
		JsonTableRowReader reader = new JsonTableRowReader(_jp, _metadata, _path);
		return reader.readObject();
	}
}
