/*
 * Writes a list of table rows by handing each row to a new JsonTableRowWriter on the same
 * generator, so rows come out in list order.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.tap.integration.json.core.JsonArrayWriter;

import java.io.IOException;

public class JsonTableDataWriter extends JsonArrayWriter<TableRowType> {
	public JsonTableDataWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	protected void writeMember(TableRowType t, int i) throws JsonGenerationException, IOException {
		JsonTableRowWriter writer = new JsonTableRowWriter(_g);
		writer.writeObject(t);
	}
}
