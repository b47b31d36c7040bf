package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/*
 * This can be used for stream parsing used to skip items.  Once instantiated, a call to readObject will
 * skip children that may be present.
 * 
 */
public class JsonSkipReader extends JsonReader<Object> {

	public JsonSkipReader(JsonParser jp, String path) {
		super(jp, path);
	}

	public JsonSkipReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonSkipReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	@Override
	public Object readObject() throws JsonParseException, IOException {
		// Advance to the value being skipped
		this.advance("");
		
		// Skip children also skips any objects included in the JSON token stream
		_jp.skipChildren();

		// Object skipped so no return
		return null;
	}


}
