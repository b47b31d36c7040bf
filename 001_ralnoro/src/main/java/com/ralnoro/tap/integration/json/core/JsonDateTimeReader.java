/*
 * Reads one JSON string as an XML Schema date-time and parses it into an XMLGregorianCalendar with
 * the shared DatatypeFactory from TCache. JSON null and closing brackets give null, so array
 * readers can stop.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.TCache;

import java.io.IOException;

import javax.xml.datatype.XMLGregorianCalendar;

public class JsonDateTimeReader extends JsonReader<XMLGregorianCalendar>
{

	public JsonDateTimeReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	public JsonDateTimeReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonDateTimeReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	@Override
	public XMLGregorianCalendar readObject() throws JsonParseException, IOException
	{
		JsonToken token= advance("dateTime");
		if (JsonToken.VALUE_NULL.equals(token))
		{
			return null;
		}

		if (isEndArray() || isEndObject())
			return null;

		if (JsonToken.VALUE_STRING.equals(token))
		{
			try
			{
				String s= _jp.getText();
				// newXMLGregorianCalendar accepts the XML Schema lexical form and throws
				// IllegalArgumentException on other text; that exception is rethrown below as
				// DATETIME_EXPECTED with the cause kept.
				return TCache.getDatatypeFactory().newXMLGregorianCalendar(s);
			}
			catch ( IllegalArgumentException e )
			{
				throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.DATETIME_EXPECTED, _path, _jp.getText(), "dateTime", e);
			}
		}
		// Tokens that are not strings, such as numbers or booleans, are rejected with the same
		// code but no cause.
		throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.DATETIME_EXPECTED, _path, _jp.getText(), "dateTime");
	}
}
