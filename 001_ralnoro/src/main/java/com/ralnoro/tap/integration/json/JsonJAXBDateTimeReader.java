/*
 * Reads a single JSON date-time as an XMLGregorianCalendar through the core date-time reader and
 * stores it in a factory-created DateTime object. The core reader runs on this object's parser and
 * path, and the inherited end-token checks decide whether a wrapper is returned at all.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonDateTimeReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reads in dateTime objects
 */
public class JsonJAXBDateTimeReader extends JsonReader<DateTime>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBDateTimeReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBDateTimeReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}
	public JsonJAXBDateTimeReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}
	/**
	 * for reading dateTimeObjects from json
	 */
	@Override	
	public DateTime readObject() throws JsonParseException, IOException {
		JsonDateTimeReader reader = new JsonDateTimeReader(_jp, _path);
		XMLGregorianCalendar val = reader.readObject();
		
		// This end check runs after the read; an array or object end means no element was present,
		// so null is returned rather than a DateTime holding whatever was read.
		if(this.isEndArray() || this.isEndObject()) return null;
		
		DateTime retVal = _objectFactory.createDateTime();
		retVal.setVal(val);
		
		return retVal;
	}

}
