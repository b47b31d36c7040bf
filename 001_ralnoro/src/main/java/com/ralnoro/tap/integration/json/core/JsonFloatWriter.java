/*
 * Writes a Double as a JSON number through the generator's double overload, unboxing only after
 * checkNull has dealt with null.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonFloatWriter extends JsonWriter<Double>
{

	public JsonFloatWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	public void writeObject( Double t ) throws JsonGenerationException, IOException
	{
		if (checkNull(t))
			return;
		_g.writeNumber(t.doubleValue());
	}
}
