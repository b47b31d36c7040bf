package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonIntReader extends JsonReader<Long> {

	public JsonIntReader(JsonParser jp, String path) {
		super(jp, path);
	}

	public JsonIntReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonIntReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	@Override
	public Long readObject() throws JsonParseException, IOException {
		// Read the next token
		JsonToken token = this.advance("integer");

		// The end-of-array and end-of-object checks let this reader be called for an array member
		// or field value when the container closes instead, returning null rather than failing.
		if(JsonToken.VALUE_NULL.equals(token) || this.isEndArray() || this.isEndObject()) {
			// Explicitly advertised null value or end of array or end of object means no value
			return null;
		} else if(JsonToken.VALUE_NUMBER_INT.equals(token)) {
			// The next token is an int
			return Long.valueOf(_jp.getLongValue());
		} else {
			// The next token is not a null or an int; error
			throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.INTEGER_EXPECTED, _path, _jp.getText(), "integer");
		}
	}

}
