/*
 * Reads a table's column list. Each array member is an object whose field name becomes the column
 * name and whose value JsonDataTypesReader reads as the column type.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.tap.integration.json.core.JsonArrayReader;
import com.ralnoro.tap.integration.json.core.JsonObjectReader;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonTableMetadataReader extends JsonArrayReader<TableColumnType> {
	private static final Logger _logger = LogManager.getLogger(JsonTableMetadataReader.class);

	private final ObjectFactory _objectFactory = new ObjectFactory();

	public JsonTableMetadataReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonTableMetadataReader(JsonParser jp, String path) {
		super(jp, path);
	}

	@Override
	protected TableColumnType readMember(int i) throws JsonParseException, IOException {
		JsonObjectReader<TableColumnType> reader = new JsonObjectReader<TableColumnType>(_jp, _path, i) {

			@Override
			protected TableColumnType createObject() {
				return _objectFactory.createTableColumnType();
			}

			@Override
			protected void setFieldValue(TableColumnType object, String fieldName) throws JsonParseException, IOException {
				// Each field sets both the name and the type, so in a member with several fields
				// the last field wins.
				object.setName(fieldName);
				JsonDataTypesReader reader = new JsonDataTypesReader(_jp, _path, fieldName);
				object.setType(reader.readObject());
			}
		};
		TableColumnType retVal = reader.readObject();
		// A null member is accepted only when the parser is at the end of the array, which means
		// the list is finished; a null anywhere else is rejected with the current token text.
		if (retVal == null) {
			if (isEndArray()) {
				return null;
			}
			throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.NULL_VALUE_NOT_ALLOWED, _path, _jp.getText());
		}
		return retVal;
	}
}
