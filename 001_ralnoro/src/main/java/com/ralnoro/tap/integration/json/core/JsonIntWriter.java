/*
 * Writes a Long as a JSON integer through the shared generator.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonIntWriter extends JsonWriter<Long> {

	public JsonIntWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	public void writeObject(Long t) throws JsonGenerationException, IOException {
		// checkNull has already written JSON null for a null value, so stop here.
		if(this.checkNull(t)) {
			return;
		}
		_g.writeNumber(t.longValue());
	}

}
