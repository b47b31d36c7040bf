package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonStringReader extends JsonReader<String> {

	public JsonStringReader(JsonParser jp, String path) {
		super(jp, path);
	}

	public JsonStringReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonStringReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	@Override
	public String readObject() throws JsonParseException, IOException {
		// Read the next token
		JsonToken token = this.advance("string");

		// An array or object close in place of a value yields null instead of an error, so array
		// readers can stop at the end.
		if(JsonToken.VALUE_NULL.equals(token) || this.isEndArray() || this.isEndObject()) {
			// Explicitly advertised null value or end of array or end of object means no value
			return null;
		} else if(JsonToken.VALUE_STRING.equals(token)) {
			// The next token is a string
			return _jp.getText();
		} else {
			// The next token is not a null or a string; error
			throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.STRING_EXPECTED, _path, _jp.getText(), "string");
		}
	}

}
