/*
 * Reads one JSON string through the core string reader and wraps it in the factory-created String
 * type. Fully qualified names keep that type apart from java.lang.String, which the constructors'
 * path and leaf parameters use.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.tap.integration.json.core.JsonReader;
import com.ralnoro.tap.integration.json.core.JsonStringReader;

import java.io.IOException;

/**
 * Reads in string objects
 */
public class JsonJAXBStringReader extends JsonReader<com.ralnoro.analytics.ph.common.jaxb.String> {

	/**
	 * An instance variable of the object factory used to generate the JAXB
	 * object
	 * 
	 * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
	 */
	private final ObjectFactory _objectFactory = new ObjectFactory();

	public JsonJAXBStringReader(JsonParser jp, String path) {
		super(jp, path);
	}

	public JsonJAXBStringReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonJAXBStringReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	/**
	 * for reading stringObjects from json
	 */
	@Override
	public com.ralnoro.analytics.ph.common.jaxb.String readObject() throws JsonParseException,
			IOException {
		JsonStringReader reader = new JsonStringReader(_jp, _path);
		java.lang.String val = reader.readObject();
		// The end check follows the read, so landing on an array or object end token returns null
		// instead of a wrapper around the value read.
		if (this.isEndArray() || this.isEndObject())
			return null;
		com.ralnoro.analytics.ph.common.jaxb.String retVal = _objectFactory.createString();
		retVal.setVal(val);

		return retVal;
	}

}
