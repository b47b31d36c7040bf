/*
 * Writes a list of Longs as a JSON array, delegating each element to a new JsonIntWriter on the
 * same generator.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonIntArrayWriter extends JsonArrayWriter<Long>
{

	public JsonIntArrayWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	protected void writeMember( Long t, int i ) throws JsonGenerationException, IOException
	{
		JsonIntWriter writer= new JsonIntWriter(_g);
		writer.writeObject(t);
	}
}
