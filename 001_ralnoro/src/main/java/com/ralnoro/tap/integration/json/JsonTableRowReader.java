/*
 * Reads one table row, a sequence of values, into a TableRowType whose cells follow the column
 * list given at construction. getFieldValue reads value number fieldNo with the reader that
 * matches that column's type, and setFieldValue appends each cell in order. The row must hold
 * exactly as many values as there are columns: extra values are caught while reading, and too few
 * are caught by the size check in readObject.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableDataType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.tap.integration.json.core.JsonArrayToObjectReader;

import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonTableRowReader extends JsonArrayToObjectReader<TableRowType, TableDataType> {
	private static final Logger _logger = LogManager.getLogger(JsonTableRowReader.class);

	private final List<TableColumnType> _metadata;

	private final ObjectFactory _objectFactory = new ObjectFactory();

	public JsonTableRowReader(JsonParser jp, List<TableColumnType> metadata, String path, String leaf) {
		super(jp, path, leaf);
		_metadata = metadata;
	}

	public JsonTableRowReader(JsonParser jp, List<TableColumnType> metadata, String path) {
		super(jp, path);
		_metadata = metadata;
	}

	@Override
	protected TableRowType createObject() {
		return _objectFactory.createTableRowType();
	}

	@Override
	protected TableDataType getFieldValue(int fieldNo) throws JsonParseException, IOException {
		// One position past the last column, the row must end. For example, with 3 columns
		// getFieldValue(3) advances to the next token; a closing bracket returns null, while a
		// fourth value fails with TABLE_COLUMN_MISMATCH reporting 4 against 3.
		if (fieldNo == _metadata.size()) {
			advance("]");
			if (isEndArray()) {
				return null;
			}
			throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.TABLE_COLUMN_MISMATCH, _path,
					Integer.toString(fieldNo + 1), Integer.toString(_metadata.size()));

		}
		
		TableColumnType column = _metadata.get(fieldNo);
		
		TableDataType tableData = _objectFactory.createTableDataType();
			
		// Each typed reader is named after its column for its path. A null from that reader is
		// passed up as null and no cell is built. Column types other than these five throw a
		// RuntimeException.
		switch(column.getType()) {
		case BOOLEAN:
			JsonJAXBBooleanReader br = new JsonJAXBBooleanReader(_jp, _path, column.getName());
			com.ralnoro.analytics.ph.common.jaxb.Boolean b = br.readObject();
			if (b == null) {
				return null;
			}
			tableData.setBoolean(b);
			break;
		case DATETIME:
			JsonJAXBDateTimeReader dr = new JsonJAXBDateTimeReader(_jp, _path, column.getName());
			DateTime d = dr.readObject();
			if (d == null) {
				return null;
			}
			tableData.setDateTime(d);
			break;
		case FLOAT:
			JsonJAXBFloatReader fr = new JsonJAXBFloatReader(_jp, _path, column.getName());
			com.ralnoro.analytics.ph.common.jaxb.Float f = fr.readObject();
			if (f == null) {
				return null;
			}
			tableData.setFloat(f);
			break;
		case INT:
			JsonJAXBIntReader ir = new JsonJAXBIntReader(_jp, _path, column.getName());
			Int i = ir.readObject();
			if (i == null) {
				return null;
			}
			tableData.setInt(i);
			break;
		case STRING:
			JsonJAXBStringReader sr = new JsonJAXBStringReader(_jp, _path, column.getName());
			com.ralnoro.analytics.ph.common.jaxb.String s = sr.readObject();
			if (s == null) {
				return null;
			}
			tableData.setString(s);
			break;	
		default:
			throw new RuntimeException("Unsupported data type " + column.getType() + " in table for column " + column.getName());
		}

		return tableData;
	}

	@Override
	protected void setFieldValue(TableRowType object, int fieldNo, TableDataType u) throws JsonParseException, IOException {
		// Cells are appended, so their order is the order in which the values were read.
		object.getCol().add(u);
	}

	public TableRowType readObject() throws JsonParseException, IOException {
		TableRowType retVal = super.readObject();
		if (retVal == null) {
			return null;
		}
		
		// Catches rows that ended early. For example, 2 values against 3 columns leave 2 cells, so
		// the mismatch reports 2 against 3.
		if (_metadata.size() != retVal.getCol().size()) {
			throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.TABLE_COLUMN_MISMATCH, _path,
					Integer.toString(retVal.getCol().size()), Integer.toString(_metadata.size()));						
		}
		
		return retVal;
	}

}
