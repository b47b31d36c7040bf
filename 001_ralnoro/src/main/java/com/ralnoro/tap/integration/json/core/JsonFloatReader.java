/*
 * Reads one JSON number as a Double, accepting integer and floating tokens alike. It also accepts
 * the strings Infinity, -Infinity and NaN for values plain JSON numbers cannot express. JSON null
 * and closing brackets give null; any other token raises FLOAT_EXPECTED with its text.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonFloatReader extends JsonReader<Double>
{

	private static final String POSITIVE_INFINITY= "Infinity";

	private static final String NEGATIVE_INFINITY= "-Infinity";

	private static final String NAN= "NaN";

	public JsonFloatReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	public JsonFloatReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonFloatReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	@Override
	public Double readObject() throws JsonParseException, IOException
	{
		JsonToken token= advance("decimal");
		if (JsonToken.VALUE_NULL.equals(token))
		{
			return null;
		}

		if (isEndArray() || isEndObject())
			return null;

		// An integer token such as 7 becomes 7.0 through getDoubleValue.
		if (JsonToken.VALUE_NUMBER_FLOAT.equals(token) || JsonToken.VALUE_NUMBER_INT.equals(token))
			return _jp.getDoubleValue();

		// Matching is exact and case-sensitive; any other string, such as "1.5" or "nan", falls
		// through to the error.
		if (JsonToken.VALUE_STRING.equals(token))
		{
			String val= _jp.getText();
			if (POSITIVE_INFINITY.equals(val))
				return Double.POSITIVE_INFINITY;
			if (NEGATIVE_INFINITY.equals(val))
				return Double.NEGATIVE_INFINITY;
			if (NAN.equals(val))
				return Double.NaN;
		}

		throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.FLOAT_EXPECTED, _path, _jp.getText());
	}
}
