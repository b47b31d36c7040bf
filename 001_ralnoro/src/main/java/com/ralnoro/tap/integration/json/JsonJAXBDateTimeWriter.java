/*
 * Writes a DateTime wrapper's calendar value to the shared JSON generator through the core
 * date-time writer.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.tap.integration.json.core.JsonDateTimeWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

public class JsonJAXBDateTimeWriter extends JsonWriter<DateTime>{
	public JsonJAXBDateTimeWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing datetimeObject out to json
	 */
	@Override
	public void writeObject(DateTime t) throws JsonGenerationException, IOException {
		JsonDateTimeWriter writer = new JsonDateTimeWriter(_g);
		// No null check is made on t here, so a null t fails on the getter call.
		writer.writeObject(t.getVal());
	}

}
