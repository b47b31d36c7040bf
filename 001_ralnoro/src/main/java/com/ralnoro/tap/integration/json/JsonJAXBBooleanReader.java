/*
 * Reads one JSON boolean through the core boolean reader, using this object's parser and path, and
 * wraps it in the factory-built Boolean type, which shadows java.lang.Boolean in this file.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.Boolean;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonBooleanReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;

public class JsonJAXBBooleanReader extends JsonReader<Boolean>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBBooleanReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBBooleanReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}

	public JsonJAXBBooleanReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}

	/**
	 * for reading booleanObjects from json
	 */
	@Override
	public Boolean readObject() throws JsonParseException, IOException {
		JsonBooleanReader reader = new JsonBooleanReader(_jp, _path);
		java.lang.Boolean val = reader.readObject();
		// The value is read first and the end checks come after, so if the parser ends up on an
		// array or object end token, null is returned and the value read is dropped.
		if(this.isEndArray() || this.isEndObject()) return null;
		Boolean retVal = _objectFactory.createBoolean();
		retVal.setVal(val);
		
		return retVal;
	}

}
