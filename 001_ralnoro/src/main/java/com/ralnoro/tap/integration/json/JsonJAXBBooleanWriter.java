/*
 * Writes a Boolean wrapper's value as JSON through the core boolean writer on the shared
 * generator.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.Boolean;
import com.ralnoro.tap.integration.json.core.JsonBooleanWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

public class JsonJAXBBooleanWriter extends JsonWriter<Boolean>{
	public JsonJAXBBooleanWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing booleanObject out to json
	 */
	@Override

	public void writeObject(Boolean t) throws JsonGenerationException, IOException {
		JsonBooleanWriter writer = new JsonBooleanWriter(_g);
		// t is dereferenced directly, so callers must not pass null; unlike the array writers,
		// there is no checkNull step here.
		writer.writeObject(t.isVal());
	}

}
