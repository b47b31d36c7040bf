/*
 * Writes a FloatArray's items to JSON by handing the Val holder's item list to the core
 * float-array writer.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.FloatArray;
import com.ralnoro.tap.integration.json.core.JsonFloatArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * Write out floatArray objects
 */
public class JsonJAXBFloatArrayWriter extends JsonWriter<FloatArray>{
	public JsonJAXBFloatArrayWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing floatArray objects out to json
	 */
	@Override
	public void writeObject(FloatArray t) throws JsonGenerationException, IOException {
		FloatArray.Val val = t.getVal();
		// A true result from checkNull on the Val holder ends the method before the item list is
		// accessed.
		if (checkNull(val)) return;
		JsonFloatArrayWriter writer = new JsonFloatArrayWriter(_g);
		writer.writeObject(val.getItem());
	}

}
