/*
 * Reads a JSON integer array as Long values through the core int-array reader, using this object's
 * parser and path, and copies them into a factory-built IntArray.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.IntArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonIntArrayReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads in intArray objects
 */
public class JsonJAXBIntArrayReader extends JsonReader<IntArray>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBIntArrayReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBIntArrayReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}
	public JsonJAXBIntArrayReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}
	/**
	 * for reading intArray objects from json
	 */
	@Override	
	public IntArray readObject() throws JsonParseException, IOException {
		JsonIntArrayReader reader = new JsonIntArrayReader(_jp, _path);
		List<Long> list = reader.readObject();
	
		// A null list together with an array or object end token means no element, so null is
		// returned; a null list otherwise gives an IntArray without a Val.
		if (list==null && (this.isEndArray() || this.isEndObject()) ) return null;
        
		IntArray retVal = _objectFactory.createIntArray();
		
		// For a read list [3, 7], the Val holder receives items 3 then 7.
		if (list != null) {
			IntArray.Val val = _objectFactory.createIntArrayVal();
			val.getItem().addAll(list);
			retVal.setVal(val);
		}
		return retVal;
	}

}
