/*
 * Writes the boolean list held inside a BooleanArray to the shared JSON generator by delegating to
 * the core boolean-array writer.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.BooleanArray;
import com.ralnoro.tap.integration.json.core.JsonBooleanArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * Write out booleanArray objects
 */
public class JsonJAXBBooleanArrayWriter extends JsonWriter<BooleanArray>{
	public JsonJAXBBooleanArrayWriter(JsonGenerator g){
		super(g);
	}
	/**
	 * for writing booleanArray objects out to json
	 */
	@Override
	public void writeObject(BooleanArray t) throws JsonGenerationException, IOException {
		BooleanArray.Val val = t.getVal();
		// When checkNull reports true for the Val holder, the method returns before creating the
		// core writer, so getItem is never called on it.
		if (checkNull(val)) return;
		JsonBooleanArrayWriter writer = new JsonBooleanArrayWriter(_g);
		writer.writeObject(val.getItem());
	}

}
