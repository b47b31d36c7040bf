/*
 * Writes a table row by emitting each cell's value in list order, using the writer for that cell's
 * type; this is the inverse of JsonTableRowReader.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.TableDataType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.tap.integration.json.core.JsonArrayFromObjectWriter;

import java.io.IOException;

public class JsonTableRowWriter extends JsonArrayFromObjectWriter<TableRowType> {
	public JsonTableRowWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	protected void writeFields(TableRowType t) throws JsonGenerationException, IOException {
		// The type checks run in the order Boolean, DateTime, Float, Int, String, and the first
		// one that is set decides the writer. A cell with none set throws a RuntimeException and
		// stops the row partway, after the earlier cells were already written.
		for (TableDataType d : t.getCol()) {
			if (d.isSetBoolean()) {
				JsonJAXBBooleanWriter writer = new JsonJAXBBooleanWriter(_g);
				writer.writeObject(d.getBoolean());
			} else if (d.isSetDateTime()) {
				JsonJAXBDateTimeWriter writer = new JsonJAXBDateTimeWriter(_g);
				writer.writeObject(d.getDateTime());
			} else if (d.isSetFloat()) {
				JsonJAXBFloatWriter writer = new JsonJAXBFloatWriter(_g);
				writer.writeObject(d.getFloat());
			} else if (d.isSetInt()) {
				JsonJAXBIntWriter writer = new JsonJAXBIntWriter(_g);
				writer.writeObject(d.getInt());
			} else if (d.isSetString()) {
				JsonJAXBStringWriter writer = new JsonJAXBStringWriter(_g);
				writer.writeObject(d.getString());
			} else {
				throw new RuntimeException("Unsupported data type in table. Only Boolean, DateTime, Float, Int and String are supported.");
			}
		}
	}
}
