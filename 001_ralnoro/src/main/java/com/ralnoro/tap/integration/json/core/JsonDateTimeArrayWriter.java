/*
 * Writes a list of XMLGregorianCalendar values as a JSON array of strings, handing each element to
 * a new JsonDateTimeWriter on the same generator.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import javax.xml.datatype.XMLGregorianCalendar;

public class JsonDateTimeArrayWriter extends JsonArrayWriter<XMLGregorianCalendar>
{

	public JsonDateTimeArrayWriter( JsonGenerator g )
	{
		super(g);
	}

	@Override
	protected void writeMember( XMLGregorianCalendar t, int i ) throws JsonGenerationException, IOException
	{
		JsonDateTimeWriter writer= new JsonDateTimeWriter(_g);
		writer.writeObject(t);
	}
}
