/*
 * Reads a JSON array of booleans into a List<Boolean>, using a new JsonBooleanReader for each
 * member on the same parser and path. The member index is unused, so every element reports errors
 * under the array's path.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class JsonBooleanArrayReader extends JsonArrayReader<Boolean>
{

	public JsonBooleanArrayReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonBooleanArrayReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonBooleanArrayReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	@Override
	protected Boolean readMember( int i ) throws JsonParseException, IOException
	{
		JsonBooleanReader reader= new JsonBooleanReader(_jp, _path);
		return reader.readObject();
	}
}
