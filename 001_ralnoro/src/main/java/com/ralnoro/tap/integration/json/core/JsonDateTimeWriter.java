/*
 * Writes an XMLGregorianCalendar as a JSON string in its XML lexical form via toXMLFormat, the
 * form JsonDateTimeReader parses back. Null values go through checkNull.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import javax.xml.datatype.XMLGregorianCalendar;

public class JsonDateTimeWriter extends JsonWriter<XMLGregorianCalendar>
{

	public JsonDateTimeWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	public void writeObject( XMLGregorianCalendar t ) throws JsonGenerationException, IOException
	{
		if (checkNull(t))
			return;
		_g.writeString(t.toXMLFormat());
	}
}
