/*
 * Builds a StringArray from a JSON string array read by the core string-array reader on this
 * object's parser and path. The inherited end-token checks decide when there is no element to
 * return.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.StringArray;
import com.ralnoro.tap.integration.json.core.JsonReader;
import com.ralnoro.tap.integration.json.core.JsonStringArrayReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads in stringArray objects
 */
public class JsonJAXBStringArrayReader extends JsonReader<StringArray> {
	/**
	 * An instance variable of the object factory used to generate the JAXB
	 * object
	 * 
	 * @see com.ralnoro.analytics.ph.common.jaxb.ObjectFactory
	 */
	private final ObjectFactory _objectFactory = new ObjectFactory();

	public JsonJAXBStringArrayReader(JsonParser jp, String path) {
		super(jp, path);
	}

	public JsonJAXBStringArrayReader(JsonParser jp, String path,
			String leaf) {
		super(jp, path, leaf);
	}

	public JsonJAXBStringArrayReader(JsonParser jp, String path,
			int leaf) {
		super(jp, path, leaf);
	}

	/**
	 * for reading StringArray objects from json
	 */
	@Override
	public StringArray readObject() throws JsonParseException,
			IOException {
		JsonStringArrayReader reader = new JsonStringArrayReader(_jp,
				_path);
		List<String> list = reader.readObject();

		// Null needs both conditions: a null list and an array or object end token. A null list
		// elsewhere still yields a StringArray, just without a Val.
		if (list == null && (this.isEndArray() || this.isEndObject()))
			return null;

		StringArray retVal = _objectFactory
				.createStringArray();

		// For a list ["a", "b"], the Val holder gets items "a" then "b" in read order.
		if (list != null) {
			StringArray.Val val = _objectFactory.createStringArrayVal();
			val.getItem().addAll(list);
			retVal.setVal(val);
		}
		return retVal;
	}

}
