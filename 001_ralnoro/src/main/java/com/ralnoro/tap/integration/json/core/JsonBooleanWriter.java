/*
 * Writes a Boolean as JSON true or false, returning early when checkNull reports the value as
 * handled.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonBooleanWriter extends JsonWriter<Boolean>
{

	public JsonBooleanWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	public void writeObject( Boolean t ) throws JsonGenerationException, IOException
	{
		if (checkNull(t))
			return;
		_g.writeBoolean(t);
	}
}
