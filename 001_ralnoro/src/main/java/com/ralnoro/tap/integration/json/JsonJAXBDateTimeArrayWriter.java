/*
 * Writes the calendar items of a DateTimeArray as a JSON array by passing them to the core
 * date-time array writer on the shared generator.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.DateTimeArray;
import com.ralnoro.tap.integration.json.core.JsonDateTimeArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * Writes out dateTimeArray objects 
 */
public class JsonJAXBDateTimeArrayWriter extends JsonWriter<DateTimeArray>{
	public JsonJAXBDateTimeArrayWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing dateTimeArray objects out to json
	 */
	@Override
	public void writeObject(DateTimeArray t) throws JsonGenerationException, IOException {
		DateTimeArray.Val val = t.getVal();
		// If checkNull is true for the Val holder, the method stops here, before the item list is
		// read.
		if (checkNull(val)) return;
		JsonDateTimeArrayWriter writer = new JsonDateTimeArrayWriter(_g);
		writer.writeObject(val.getItem());
	}

}
