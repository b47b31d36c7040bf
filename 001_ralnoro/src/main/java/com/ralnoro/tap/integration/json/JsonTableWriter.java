/*
 * Writes a table as two objects in turn: one holds a metadata field with the column list, and the
 * other holds a data field with the rows. Each list is rendered by its own array writer.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.integration.json.core.JsonArrayFromObjectWriter;
import com.ralnoro.tap.integration.json.core.JsonObjectWriter;

import java.io.IOException;
import java.util.List;

public class JsonTableWriter extends JsonArrayFromObjectWriter<TableType> {
	private static final String METADATA = "metadata";
	private static final String DATA = "data";

	public JsonTableWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	protected void writeFields(TableType t) throws JsonGenerationException, IOException {
		JsonObjectWriter<List<TableColumnType>> mWriter = new JsonObjectWriter<List<TableColumnType>>(_g) {
			@Override
			protected void writeFields(List<TableColumnType> t) throws JsonGenerationException, IOException {
				writeFieldName(METADATA);
				JsonTableMetadataWriter intMWriter = new JsonTableMetadataWriter(_g);
				intMWriter.writeObject(t);
			}
		};
		// Metadata must be written before data, because JsonTableReader rejects a data field that
		// comes before the column list; it needs the columns to read the rows.
		mWriter.writeObject(t.getColumn());
		
		JsonObjectWriter<List<TableRowType>> dWriter = new JsonObjectWriter<List<TableRowType>>(_g) {
			@Override
			protected void writeFields(List<TableRowType> t) throws JsonGenerationException, IOException {
				writeFieldName(DATA);
				JsonTableDataWriter intDWriter = new JsonTableDataWriter(_g);
				intDWriter.writeObject(t);
			}
		};
		dWriter.writeObject(t.getRow());
	}
}
