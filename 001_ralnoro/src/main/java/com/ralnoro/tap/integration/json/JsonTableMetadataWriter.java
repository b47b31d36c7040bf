/*
 * Writes a table's column list. Each column becomes an object with one field named after the
 * column, and JsonDataTypesWriter renders that field's value from the column type;
 * JsonTableMetadataReader reads this same shape back.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.tap.integration.json.core.JsonArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonObjectWriter;

import java.io.IOException;

public class JsonTableMetadataWriter extends JsonArrayWriter<TableColumnType> {
	public JsonTableMetadataWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	protected void writeMember(TableColumnType t, int i) throws JsonGenerationException, IOException {
		JsonObjectWriter<TableColumnType> writer = new JsonObjectWriter<TableColumnType>(_g) {
			@Override
			protected void writeFields(TableColumnType t) throws JsonGenerationException, IOException {
				// The column name is written as the field name, not as a value.
				_g.writeFieldName(t.getName());
				JsonDataTypesWriter writer = new JsonDataTypesWriter(_g);
				writer.writeObject(t.getType());
			}
		};
		writer.writeObject(t);
	}
}
