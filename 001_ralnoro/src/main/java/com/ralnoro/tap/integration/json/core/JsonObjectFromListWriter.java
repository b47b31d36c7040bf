package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.List;

/*
 * This class extends JsonObjectWriter<List<T>>.  It writes each member of the list as a field of a single
 * JSON object; subclasses supply the field name and write the value for each member.
 */
public abstract class JsonObjectFromListWriter<T> extends JsonObjectWriter<List<T>> {

	public JsonObjectFromListWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	protected void writeFields(List<T> list) throws JsonGenerationException, IOException {
		// For each member in the list
		for(T t : list) {
			this.writeFieldName(this.getFieldName(t));
			this.writeField(t);
		}
	}

	protected abstract String getFieldName(T t);

	protected abstract void writeField(T t) throws JsonGenerationException, IOException;

}
