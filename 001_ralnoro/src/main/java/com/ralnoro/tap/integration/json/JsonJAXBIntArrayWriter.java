/*
 * Writes the Long items of an IntArray as a JSON array by delegating to the core int-array writer
 * on the shared generator.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.IntArray;
import com.ralnoro.tap.integration.json.core.JsonIntArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * Writes out intArray objects 
 */
public class JsonJAXBIntArrayWriter extends JsonWriter<IntArray>{
	public JsonJAXBIntArrayWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing intArray objects out to json
	 */
	@Override
	public void writeObject(IntArray t) throws JsonGenerationException, IOException {
		IntArray.Val val = t.getVal();
		// When checkNull is true for the Val holder, nothing more is done by this method.
		if (checkNull(val)) return;
		JsonIntArrayWriter writer = new JsonIntArrayWriter(_g);
		
		writer.writeObject(val.getItem());
	}

}
