/*
 * Turns a JSON number array into a FloatArray. It reads the array with the core float-array
 * reader, which returns Double values, then copies them into a factory-built Val holder.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.FloatArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonFloatArrayReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads in floatArray objects
 */
public class JsonJAXBFloatArrayReader extends JsonReader<FloatArray>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBFloatArrayReader(JsonParser jp, String path){
		super(jp, path);
	}
	
	public JsonJAXBFloatArrayReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}
	public JsonJAXBFloatArrayReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}
	/**
	 * for reading floatArray objects from json
	 */
	@Override	
	public FloatArray readObject() throws JsonParseException, IOException {
		JsonFloatArrayReader reader = new JsonFloatArrayReader(_jp, _path);
		List<Double> list = reader.readObject();
                
		// Null is returned only for a null list found at an array or object end token; any other
		// null list gives a FloatArray with no Val.
		if (list==null && (this.isEndArray() || this.isEndObject()) ) return null;
        
		FloatArray retVal = _objectFactory.createFloatArray();
		
		// Example: a read list [1.5, 2.0] is added in order, giving a Val whose items are 1.5 and
		// 2.0.
		if (list != null) {
			FloatArray.Val val = _objectFactory.createFloatArrayVal();
			val.getItem().addAll(list);
			retVal.setVal(val);
		}
		return retVal;
	}

}
