/*
 * Reads a JSON array of integers into a List<Long>, reading each member with a new JsonIntReader
 * on the shared parser and path. The member index is ignored, so errors cite the array's path.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class JsonIntArrayReader extends JsonArrayReader<Long>
{

	public JsonIntArrayReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonIntArrayReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonIntArrayReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	@Override
	protected Long readMember( int i ) throws JsonParseException, IOException
	{
		JsonIntReader reader= new JsonIntReader(_jp, _path);
		return reader.readObject();
	}
}
