package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class JsonObjectToListReader<T> extends JsonObjectReader<List<T>> {

	public JsonObjectToListReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	public JsonObjectToListReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonObjectToListReader(JsonParser jp, String path) {
		super(jp, path);
	}

	
	@Override
	protected List<T> createObject() {
		return new ArrayList<T>();
	}
	
	@Override
	protected void setFieldValue(List<T> list, String fieldName) throws JsonParseException, IOException {
		// Reset before each field so a previous field's ignore request does not carry over;
		// readField sets it to true to drop this value.
		_ignore = false;
		
		// Create the reader for the field and read the value
		T t = this.readField(fieldName);
		
		// The end of an object, is returned as a null so ignore so that the calling method can return the value
		if(t == null && this.isEndObject())
			return;
		
		// Add the object if field is not being ignored
		if(!_ignore) {
			list.add(t);
		}
	}

	/*
	 * Used to notify <code>setFieldValue</code> that the field value being read should not be added to the output list
	 */
	protected boolean _ignore;
	
	protected abstract T readField(String fieldName) throws JsonParseException, IOException;
	
}
