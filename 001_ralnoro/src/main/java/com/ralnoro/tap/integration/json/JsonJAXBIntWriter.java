/*
 * Writes an Int wrapper's Long value through the core int writer on the shared generator.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.tap.integration.json.core.JsonIntWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

public class JsonJAXBIntWriter extends JsonWriter<Int>{
	public JsonJAXBIntWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing longObject out to json
	 */
	@Override

	public void writeObject(Int t) throws JsonGenerationException, IOException {
		JsonIntWriter writer = new JsonIntWriter(_g);
		// No null check guards t, so callers must pass a non-null wrapper.
		writer.writeObject(t.getVal());
	}

}
