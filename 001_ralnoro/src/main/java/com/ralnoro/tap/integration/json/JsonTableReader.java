/*
 * Reads a table from a sequence of members into one TableType; each member is an object carrying a
 * metadata or data field. getFieldValue parses a member into a Pair of key and list, and
 * setFieldValue appends that list to the table's columns or rows according to the key. The column
 * list is kept in _metadata so the data reader can check every row against it, which is why data
 * found before metadata is rejected. readObject resets this state and, after parsing, requires
 * that both parts were seen.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.integration.json.core.JsonArrayToObjectReader;
import com.ralnoro.tap.integration.json.core.JsonObjectReader;

import java.io.IOException;
import java.util.List;

public class JsonTableReader extends JsonArrayToObjectReader<TableType, Pair> {
	private static final String METADATA = "metadata";
	private static final String DATA = "data";

	private final ObjectFactory _objectFactory = new ObjectFactory();
	/**
	 * Set as soon as the metadata field is read and reset on each readObject; the data field
	 * cannot be read without it.
	 */
	private List<TableColumnType> _metadata = null;
	private List<TableRowType> _data = null;

	public JsonTableReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	public JsonTableReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonTableReader(JsonParser jp, String path) {
		super(jp, path);
	}

	@Override
	protected TableType createObject() {
		return _objectFactory.createTableType();
	}

	@Override
	protected Pair getFieldValue(int fieldNo) throws JsonParseException, IOException {
		JsonObjectReader<Pair> reader = new JsonObjectReader<Pair>(_jp, _path, fieldNo) {
			@Override
			protected Pair createObject() {
				return new Pair();
			}

			@Override
			protected void setFieldValue(Pair object, String fieldName) throws JsonParseException, IOException {
				if (METADATA.equals(fieldName)) {
					if (_metadata != null) {
						skipField(fieldName);
					}
					JsonTableMetadataReader reader = new JsonTableMetadataReader(_jp, _path, fieldName);
					_metadata = reader.readObject();
					object.value = _metadata;
					object.key = fieldName;
				} else if (DATA.equals(fieldName)) {
					if (_data != null) {
						skipField(fieldName);
					}
					if (_metadata == null) {
						throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.TABLE_METADATA_EXPECTED,
								_path, DATA);
					}
					JsonTableDataReader reader = new JsonTableDataReader(_jp, _metadata, _path, fieldName);
					_data = reader.readObject();
					object.value = _data;
					object.key = fieldName;
				} else {
					// Fields other than metadata and data are skipped and leave the Pair empty.
					skipField(fieldName);
				}
			}
		};
		return reader.readObject();
	}

	@Override
	protected void setFieldValue(TableType object, int fieldNo, Pair u) throws JsonParseException, IOException {
		// A null Pair, or one whose key is neither name, adds nothing to the table.
		if (u != null) {
			if (METADATA.equals(u.key)) {
				object.getColumn().addAll((List<TableColumnType>) u.value);
			} else if (DATA.equals(u.key)) {
				object.getRow().addAll((List<TableRowType>) u.value);
			}
		}
	}

	@Override
	public TableType readObject() throws JsonParseException, IOException {
		// Reset so that a reader used for a second table does not see the first table's columns or
		// rows.
		_metadata = null;
		_data = null;
		
		TableType retVal = super.readObject();
		if (retVal == null) {
			return null;
		}
		
		// A table that parsed but lacks either part is an error. Missing metadata is checked
		// first, so a table with neither part reports TABLE_METADATA_EXPECTED.
		if (_metadata == null) {
			throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.TABLE_METADATA_EXPECTED, _path, DATA);
		} else if (_data == null) {
			throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.TABLE_DATA_EXPECTED, _path, DATA);		
		}
		
		return retVal;
	}

}
