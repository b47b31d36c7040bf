/*
 * Reads a JSON array of numbers into a List<Double>, reading each member with a new
 * JsonFloatReader on the same parser. The strings Infinity, -Infinity and NaN are therefore
 * accepted as elements.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class JsonFloatArrayReader extends JsonArrayReader<Double>
{

	public JsonFloatArrayReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonFloatArrayReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonFloatArrayReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	@Override
	protected Double readMember( int i ) throws JsonParseException, IOException
	{
		JsonFloatReader reader= new JsonFloatReader(_jp, _path);
		return reader.readObject();
	}
}
