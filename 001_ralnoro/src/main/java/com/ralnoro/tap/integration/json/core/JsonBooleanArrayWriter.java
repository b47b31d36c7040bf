/*
 * Writes a list of Booleans as a JSON array, handing each element to a new JsonBooleanWriter on
 * the same generator, so null elements follow its null handling.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonBooleanArrayWriter extends JsonArrayWriter<Boolean>
{

	public JsonBooleanArrayWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	protected void writeMember( Boolean t, int i ) throws JsonGenerationException, IOException
	{
		JsonBooleanWriter writer= new JsonBooleanWriter(_g);
		writer.writeObject(t);
	}
}
