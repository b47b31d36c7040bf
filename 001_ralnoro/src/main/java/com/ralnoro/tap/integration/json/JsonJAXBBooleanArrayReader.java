/*
 * Converts a JSON boolean array into a factory-built BooleanArray. readObject runs a core
 * boolean-array reader on this object's parser and path. It then uses the inherited end-of-array
 * and end-of-object checks to tell a missing element apart from an absent list.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.BooleanArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonBooleanArrayReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads in booleanArray objects
 */
public class JsonJAXBBooleanArrayReader extends JsonReader<BooleanArray>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
    
	public JsonJAXBBooleanArrayReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBBooleanArrayReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);

	}
	public JsonJAXBBooleanArrayReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}
	/**
	 * for reading booleanArray objects from json
	 */
	@Override	
	public BooleanArray readObject() throws JsonParseException, IOException {
		JsonBooleanArrayReader reader = new JsonBooleanArrayReader(_jp, _path);
		List<Boolean> list = reader.readObject();
                
		// A null list while the parser sits on an array or object end token means there was no
		// element to read, so null is returned instead of an empty wrapper.
		if (list==null && (this.isEndArray() || this.isEndObject()) ) return null;
        
		BooleanArray retVal = _objectFactory.createBooleanArray();
		
		// A null list found away from an end token gives a wrapper with no Val; otherwise, for
		// example, [true, false] becomes a Val whose items are true then false.
		if (list != null) {
			BooleanArray.Val val = _objectFactory.createBooleanArrayVal();
			val.getItem().addAll(list);
			retVal.setVal(val);
		}
		return retVal;
	}

}
