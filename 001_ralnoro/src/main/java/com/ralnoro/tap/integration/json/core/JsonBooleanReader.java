/*
 * Reads one JSON boolean token into a Boolean. It returns null for JSON null or when the token it
 * advanced to closes an array or object, and raises BOOLEAN_EXPECTED for any other token.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonBooleanReader extends JsonReader<Boolean>
{

	public JsonBooleanReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	public JsonBooleanReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonBooleanReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	@Override
	public Boolean readObject() throws JsonParseException, IOException
	{
		JsonToken token= advance("boolean");
		if (JsonToken.VALUE_NULL.equals(token))
		{
			return null;
		}

		// Returning null on a closing bracket is what lets JsonArrayReader detect the end of an
		// array.
		if (isEndArray() || isEndObject())
			return null;

		if (JsonToken.VALUE_FALSE.equals(token))
			return false;

		if (JsonToken.VALUE_TRUE.equals(token))
			return true;

		throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.BOOLEAN_EXPECTED, _path, _jp.getText(), "boolean");
	}
}
