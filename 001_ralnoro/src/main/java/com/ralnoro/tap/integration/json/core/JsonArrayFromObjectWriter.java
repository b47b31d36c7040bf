/*
 * Writes one object as a single JSON array: subclasses emit its fields as elements between
 * startArray and endArray, and nothing is written when checkNull reports the object as handled.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public abstract class JsonArrayFromObjectWriter<T> extends JsonWriter<T>
{

	public JsonArrayFromObjectWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	public void writeObject( T t ) throws JsonGenerationException, IOException
	{
		if (checkNull(t))
			return;
		startArray();
		writeFields(t);
		endArray();

	}

	protected abstract void writeFields( T t ) throws JsonGenerationException, IOException;
}
