/*
 * Reads a JSON array into a list by having subclasses read one member at a time. It returns null
 * when startArray yields null.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class JsonArrayReader<T> extends JsonReader<List<T>>
{

	private static final Logger _logger= LogManager.getLogger(JsonArrayReader.class);

	public JsonArrayReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonArrayReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonArrayReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	@Override
	public List<T> readObject() throws JsonParseException, IOException
	{
		if (startArray() == null)
			return null;
		List<T> retVal= new ArrayList<T>();
		// The loop ends only when a member read returns null and the parser sits on the array end.
		// A null anywhere else is kept, so [1,null,2] yields three entries. The index is passed
		// before it is incremented, so the first member gets 0.
		for (int i= 0;;)
		{
			T t= readMember(i++);
			if (t == null && isEndArray())
				break;
			retVal.add(t);
		}
		return retVal;
	}

	protected abstract T readMember( int i ) throws JsonParseException, IOException;
}
