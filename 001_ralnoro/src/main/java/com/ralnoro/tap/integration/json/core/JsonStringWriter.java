/*
 * Writes a String as a JSON string value, or JSON null when it is null.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonStringWriter extends JsonWriter<String> {

	public JsonStringWriter(JsonGenerator g) {
		super(g);
	}

	@Override
	public void writeObject(String t) throws JsonGenerationException, IOException {
		// Returning after checkNull keeps a null from also reaching writeString.
		if(this.checkNull(t)) { 
			return;
		}
		
		// Write the string
		_g.writeString(t);
	}

}
