package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.String;
import com.ralnoro.tap.integration.json.core.JsonStringWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * The String here is the imported JAXB type, not java.lang.String, so the value written is its
 * getVal content.
 */
public class JsonJAXBStringWriter extends JsonWriter<String> {
	/**
	 * Constructor for JAXB string object
	 * 
	 * @param g
	 *            the JSON generator to write to
	 */
	public JsonJAXBStringWriter(JsonGenerator g) {
		super(g);
	}

	/**
	 * for writing string object to json
	 */
	@Override
	public void writeObject(String t)
			throws JsonGenerationException, IOException {
		JsonStringWriter writer = new JsonStringWriter(_g);
		// The wrapper must not be null; there is no check before reading its value.
		writer.writeObject(t.getVal());
	}

}
