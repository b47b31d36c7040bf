package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains the top-level handling of instructions for reading JSON data with a known general structure.  The concrete reader handles item specializations.
 *
 * From this abstract base class the <code>readObject</code> method is implemented.  This method is implemented such that it expects an object at the current location
 * in the JSON stream.  This implementation iterates over all fields in the object.  For each field name present the abstract <code>setFieldValue</code> method is called.  The
 * expectation is that concrete subclasses will implement this selector in order to be able to call the correct method to read the field. 
 * 
 * A handler is expected to be provided for creating the object in the form of the subclasses <T>.  Furthermore, the handler for each field is to be implemented by <code>setFieldValue</code>.
 *
 * @param <T>
 *     The object representation.
 */
public abstract class JsonObjectReader<T> extends JsonReader<T> {
	
	private static final Logger _logger = LogManager.getLogger(JsonObjectReader.class);

	public JsonObjectReader(JsonParser jp, String path, int leaf) {
		super(jp, path, leaf);
	}

	public JsonObjectReader(JsonParser jp, String path, String leaf) {
		super(jp, path, leaf);
	}

	public JsonObjectReader(JsonParser jp, String path) {
		super(jp, path);
	}

	/**
	 * This creates the object.  Subclasses should be implemented in order to return an object of the type specified by <code>T</code>.
	 * @return
	 *     The object.
	 */
	protected abstract T createObject();
	
	/**
	 * This is used to selectively read the value and assign it to the correct field.  Subclasses should be implemented in order to select and
	 * read the field specific to the input field name.
	 * @param object
	 *     The object in which the field is being assigned.
	 * @param fieldName
	 *     Field name specifying the field in which to assign the value.
	 * @throws JsonParseException
	 * @throws IOException
	 */
	protected abstract void setFieldValue(T object, String fieldName) throws JsonParseException, IOException;

	@Override
	public T readObject() throws JsonParseException, IOException {
		// Start the object
		JsonToken token = this.startObject();
		// A JSON null or an end of array in place of the object yields null with no object
		// created.
		if(token == null)
			return null;
		
		// Create the object
		T retVal = this.createObject();

		// Read the fields
		while(true) {
			// Read the next field name
			String fieldName = this.fieldName(null);
			
			// Take action based on the field name
			if(fieldName != null) {
				// Set the value of the field
				this.setFieldValue(retVal, fieldName);
			} else if(this.isEndObject()) {
				return retVal;
			}

		}
	}
	
	/**
	 * Consumes and discards the value of an unwanted field, including any nested object or array,
	 * so the parser stays aligned on the next field name.
	 */
	protected void skipField(String fieldName) throws JsonParseException, IOException {
		// Create the reader
		JsonSkipReader reader = new JsonSkipReader(_jp, _path, fieldName);

		// Read the value - it is being skipped so no return object
		reader.readObject();
	}

}
