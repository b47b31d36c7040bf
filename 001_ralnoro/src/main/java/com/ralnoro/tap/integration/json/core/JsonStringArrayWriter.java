/*
 * Writes each string array member through a string writer on the same generator.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonStringArrayWriter extends JsonArrayWriter<String> {

	public JsonStringArrayWriter(JsonGenerator g) {
		super(g);
	}

	/**
	 * A null member is written as JSON null rather than skipped.
	 */
	@Override
	protected void writeMember(String value, int index) throws JsonGenerationException, IOException {
		// Create the writer to write the element
		JsonStringWriter writer = new JsonStringWriter(_g);

		// Write the object
		writer.writeObject(value);
	}

}
