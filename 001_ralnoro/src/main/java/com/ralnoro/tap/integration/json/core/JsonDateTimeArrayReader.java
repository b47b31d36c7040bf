/*
 * Reads a JSON array of date-time strings into a list of XMLGregorianCalendar values, creating a
 * JsonDateTimeReader for each member on the shared parser. Every member reports errors under the
 * array's path because the index is ignored.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import javax.xml.datatype.XMLGregorianCalendar;

public class JsonDateTimeArrayReader extends JsonArrayReader<XMLGregorianCalendar>
{

	public JsonDateTimeArrayReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonDateTimeArrayReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonDateTimeArrayReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	@Override
	protected XMLGregorianCalendar readMember( int i ) throws JsonParseException, IOException
	{
		JsonDateTimeReader reader= new JsonDateTimeReader(_jp, _path);
		return reader.readObject();
	}
}
