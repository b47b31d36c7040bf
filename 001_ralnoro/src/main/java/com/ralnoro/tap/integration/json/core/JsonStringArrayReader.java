/*
 * Reads each member of a JSON string array with a string reader on the same parser.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class JsonStringArrayReader extends JsonArrayReader<String> {

	public JsonStringArrayReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	public JsonStringArrayReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonStringArrayReader(JsonParser jp, String path) {
		super(jp, path);
	}

	/**
	 * Gives null both for a JSON null element and when the next token closes the array.
	 */
	@Override
	protected String readMember(int index) throws JsonParseException, IOException {
		// Create the reader to read the element
		JsonStringReader reader = new JsonStringReader(_jp, _path);

		// Read the object
		return reader.readObject();
	}

}
