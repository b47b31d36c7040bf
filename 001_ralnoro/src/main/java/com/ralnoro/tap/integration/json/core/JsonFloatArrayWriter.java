/*
 * Writes a list of Doubles as a JSON array, passing each element to a new JsonFloatWriter on the
 * shared generator.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonFloatArrayWriter extends JsonArrayWriter<Double>
{

	public JsonFloatArrayWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	protected void writeMember( Double t, int i ) throws JsonGenerationException, IOException
	{
		JsonFloatWriter writer= new JsonFloatWriter(_g);
		writer.writeObject(t);
	}
}
