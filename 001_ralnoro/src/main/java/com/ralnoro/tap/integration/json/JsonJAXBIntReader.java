/*
 * Reads one JSON integer as a Long through the core int reader on this object's parser and path,
 * and places it in a factory-created Int object.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonIntReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;

public class JsonJAXBIntReader extends JsonReader<Int>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBIntReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBIntReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}

	public JsonJAXBIntReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}

	/**
	 * for reading longObjects from json
	 */
	@Override
	public Int readObject() throws JsonParseException, IOException {
		JsonIntReader reader = new JsonIntReader(_jp, _path);
		java.lang.Long val = reader.readObject();
		
		// The read happens before this check; if the parser then sits on an array or object end,
		// null is returned and the value read is not kept.
		if(this.isEndArray() || this.isEndObject()) return null;
		
		Int retVal = _objectFactory.createInt();
		retVal.setVal(val);
		
		return retVal;
	}

}
