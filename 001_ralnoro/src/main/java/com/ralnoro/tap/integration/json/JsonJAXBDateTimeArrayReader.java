/*
 * Builds a DateTimeArray from a JSON array read by the core date-time array reader, which yields
 * XMLGregorianCalendar values. That reader shares this object's parser and path, and the inherited
 * end-token checks decide whether null is returned.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.DateTimeArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonDateTimeArrayReader;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reads in dateTimeArray objects
 */
public class JsonJAXBDateTimeArrayReader extends JsonReader<DateTimeArray>{
	
    /**
     * An instance variable of the object factory used to generate the JAXB object
     * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
     */
    private final ObjectFactory _objectFactory = new ObjectFactory();
	
	public JsonJAXBDateTimeArrayReader(JsonParser jp, String path){
		super(jp, path);
	}
	public JsonJAXBDateTimeArrayReader(JsonParser jp, String path, String leaf){
		super(jp, path, leaf);
	}
	public JsonJAXBDateTimeArrayReader(JsonParser jp, String path, int leaf){
		super(jp, path, leaf);
	}
	/**
	 * for reading dateTimeArray objects from json
	 */
	@Override	
	public DateTimeArray readObject() throws JsonParseException, IOException {
		JsonDateTimeArrayReader reader = new JsonDateTimeArrayReader(_jp, _path);
		List<XMLGregorianCalendar> list = reader.readObject();
	
		// Null comes back only when the list is null and the parser also rests on an array or
		// object end; a null list anywhere else still yields a wrapper.
		if (list==null && (this.isEndArray() || this.isEndObject()) ) return null;

		DateTimeArray retVal = _objectFactory.createDateTimeArray();
		
		// The Val holder is attached only for a non-null list, so a list of two calendars yields a
		// Val with those two items in the same order.
		if (list != null) {
			DateTimeArray.Val val = _objectFactory.createDateTimeArrayVal();
			val.getItem().addAll(list);
			retVal.setVal(val);
		}
		return retVal;
	}

}
