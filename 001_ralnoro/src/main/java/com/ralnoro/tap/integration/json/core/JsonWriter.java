/*
 * Base of the writers: each wraps one JsonGenerator, shared by nested writers so all output goes
 * to one stream, with helpers for structure tokens and nulls.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public abstract class JsonWriter<T> {

	/* The JsonGenerator used for this write operation */
	protected final JsonGenerator _g;
	
	public JsonWriter(JsonGenerator g) {
		_g = g;
	}
	
	public abstract void writeObject(T t) throws JsonGenerationException, IOException;

	protected void startObject() throws JsonGenerationException, IOException {
		_g.writeStartObject();
	}
	
	protected void startArray() throws JsonGenerationException, IOException {
		_g.writeStartArray();
	}
	
	protected void endObject() throws JsonGenerationException, IOException {
		_g.writeEndObject();
	}
	
	protected void endArray() throws JsonGenerationException, IOException	{
		_g.writeEndArray();
	}
	
	/**
	 * For null, writes JSON null and returns true so writeObject returns at once; otherwise writes
	 * nothing and returns false.
	 */
	protected boolean checkNull(Object t) throws JsonGenerationException, IOException {
		if(t == null) {
			// The current object is null
			_g.writeNull();
			return true;
		}
		return false;
	}

}
