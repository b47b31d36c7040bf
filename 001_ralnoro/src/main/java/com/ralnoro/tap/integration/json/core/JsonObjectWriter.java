/*
 * Writes a value as one JSON object, or JSON null for null: start token, the fields a subclass
 * writes in writeFields, then end token.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public abstract class JsonObjectWriter<T> extends JsonWriter<T> {

	public JsonObjectWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	public void writeObject(T t) throws JsonGenerationException, IOException {
		if(this.checkNull(t)) {
			return;
		}
		
		// Start the object
		this.startObject();
		
		// Write the fields
		this.writeFields(t);
		
		// End the object
		this.endObject();
	}
	
	protected void writeFieldName(String fieldName) throws JsonGenerationException, IOException {
		_g.writeFieldName(fieldName);
	}

	/**
	 * Each field name written must be followed by one value before the next name.
	 */
	protected abstract void writeFields(T t) throws JsonGenerationException, IOException;
	
}
