package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.StringArray;
import com.ralnoro.tap.integration.json.core.JsonStringArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

/**
 * Writes out stringArray objects 
 */
public class JsonJAXBStringArrayWriter extends JsonWriter<StringArray> {
	/**
	 * Constructor for JAXB String Array Writer
	 * 
	 * @param g
	 *            the JSON generator to write to
	 */
	public JsonJAXBStringArrayWriter(JsonGenerator g) {
		super(g);
	}

	/**
	 * for writing stringArray objects out to json
	 */
	@Override
	public void writeObject(StringArray t)
			throws JsonGenerationException, IOException {
		// An unset Val goes to checkNull, and nothing further is written here when it reports
		// true.
		StringArray.Val val = t.getVal();
		if (checkNull(val))
			return;
		JsonStringArrayWriter writer = new JsonStringArrayWriter(
				_g);
		// The item list is written through the core string array writer in order.
		writer.writeObject(val.getItem());
	}

}
