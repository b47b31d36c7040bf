/*
 * Writes a Float wrapper's value through the core float writer on the shared generator.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.Float;
import com.ralnoro.tap.integration.json.core.JsonFloatWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

public class JsonJAXBFloatWriter extends JsonWriter<Float>{
	public JsonJAXBFloatWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing floatObject out to json
	 */
	@Override

	public void writeObject(Float t) throws JsonGenerationException, IOException {
		JsonFloatWriter writer = new JsonFloatWriter(_g);
		// t is used without a null check, so callers must pass a non-null wrapper.
		writer.writeObject(t.getVal());
	}

}
