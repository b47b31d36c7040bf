/*
 * Writes a list as a JSON array, calling writeMember for each element with its zero-based
 * position. When checkNull handles a null list, no brackets are written.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.List;

public abstract class JsonArrayWriter<T> extends JsonWriter<List<T>>
{

	public JsonArrayWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	public void writeObject( List<T> list ) throws JsonGenerationException, IOException
	{
		if (checkNull(list))
			return;
		startArray();
		int i= 0;
		for (T t : list)
			writeMember(t, i++);
		endArray();

	}

	protected abstract void writeMember( T t, int ix ) throws JsonGenerationException, IOException;
}
