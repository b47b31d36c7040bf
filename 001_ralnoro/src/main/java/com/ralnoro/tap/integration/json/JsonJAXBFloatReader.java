/*
 * Reads one JSON number as a Double through the core float reader and stores it in a
 * factory-created Float object, which shadows java.lang.Float in this file.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.Float;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonFloatReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;

public class JsonJAXBFloatReader extends JsonReader<Float>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();

	
	public JsonJAXBFloatReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBFloatReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}

	public JsonJAXBFloatReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}

	/**
	 * for reading floatObjects from json
	 */
	@Override
	public Float readObject() throws JsonParseException, IOException {
		JsonFloatReader reader = new JsonFloatReader(_jp, _path);
		java.lang.Double val = reader.readObject();
		// Because the end check follows the read, an array or object end token turns the result
		// into null and the value read is discarded.
		if(this.isEndArray() || this.isEndObject()) return null;
		Float retVal = _objectFactory.createFloat();
		retVal.setVal(val);
		
		return retVal;
	}

}
