package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ralnoro.tap.integration.json.core.SASDSJsonParseException.ErrorCode;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Subclasses are implemented that handle each type that can be read (primitive or object).
 */
public abstract class JsonReader<T> {

	/**
	 * The path grows one segment per nested reader, so error messages locate the failing value.
	 */
	private static final Logger _logger = LogManager.getLogger(JsonReader.class);

	/* The JsonParser used for this read operation */
	protected final JsonParser _jp;
	
	/* Path used to locate the data in the JSON document being read */
	protected final String _path;
	
	public JsonReader(JsonParser jp, String path) {
		_jp = jp;
		_path = path;
	}
	
	/**
	 * The leaf becomes a new path segment; for example path "/a" with leaf "b" gives "/a/b", and
	 * with index 2 gives "/a/2".
	 */
	public JsonReader(JsonParser jp, String path, String leaf) {
		this(jp, path + "/" + leaf);
	}
	
	public JsonReader(JsonParser jp, String path, int leaf) {
		this(jp, path + "/" + leaf);
	}
	
	/**
	 * Every read goes through here so that a malformed token or a stream ending early is reported
	 * as SASDSJsonParseException with the current path and the expected description.
	 */
	public JsonToken advance(String expected) throws JsonParseException, IOException {
		JsonToken retVal = null;
		try {
			// Get the next token
			retVal = _jp.nextToken();
			
		} catch(JsonParseException e) {
			// An invalid token or truncated content is an error
			throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.INVALID_TOKEN_OR_UNEXPECTED_END_OF_CONTENT, _path, null, expected, e);
		}
		
		// If the JsonToken is null then this is an indication that we have gotten to the end of the data stream unexpectedly
		if(retVal == null) {
			throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.UNEXPECTED_END_OF_CONTENT, _path, _jp.getText(), expected);
		}
			
		return retVal;
	}
	
	public abstract T readObject() throws JsonParseException, IOException;
	
	/**
	 * Returns null for a JSON null or an END_ARRAY, so callers can read optional values and detect
	 * the end of an enclosing array the same way.
	 */
	protected JsonToken acceptTokenOrNull(JsonToken expected, ErrorCode code) throws JsonParseException, IOException {
		// Get the next token
		JsonToken actual = this.advance(expected.asString());
		_logger.trace("Read: " + actual);

		// If the next token indicates the presence of a JSON null on the next field, then return the null indication
		if(JsonToken.VALUE_NULL.equals(actual)) {
			return null;
		}
		
		// If the next token is END_ARRAY then we have gotten to the end of an array; this is also treated as no value
		if(JsonToken.END_ARRAY.equals(actual)) {
			return null;
		}
		
		// If the expected and actual token types are not matching then this is an error
		if(expected != actual) {
			throw new SASDSJsonParseException(_jp, code, _path, _jp.getText(), expected == null ? null : expected.asString());
		}
		
		// Return the token
		return actual;
	}
	
	/**
	 * Unlike acceptTokenOrNull, no null or end-of-array token is tolerated here; the closing token
	 * must match exactly.
	 */
	protected void acceptToken(JsonToken expected, ErrorCode code) throws JsonParseException, IOException {
		// Get the next token
		JsonToken actual = this.advance(expected.asString());
		_logger.trace("Read: " + actual);
		
		// If the expected and actual token types are not matching then this is an error
		if(expected != actual) {
			throw new SASDSJsonParseException(_jp, code, _path, actual.asString(), expected == null ? null : expected.asString());
		}
	}
	
	public JsonToken startObject() throws JsonParseException, IOException {
		return this.acceptTokenOrNull(JsonToken.START_OBJECT, ErrorCode.START_OBJECT_EXPECTED);
	}
	
	public JsonToken startArray() throws JsonParseException, IOException {
		return this.acceptTokenOrNull(JsonToken.START_ARRAY, ErrorCode.START_ARRAY_EXPECTED);
	}

	protected void endObject() throws JsonParseException, IOException {
		this.acceptToken(JsonToken.END_OBJECT, ErrorCode.END_OBJECT_EXPECTED);
	}
	
	protected void endArray() throws JsonParseException, IOException {
		this.acceptToken(JsonToken.END_ARRAY, ErrorCode.END_ARRAY_EXPECTED);
	}
	
	/**
	 * Answer true if and only if the current token is the end of an object.
	 * @return
	 *     True if and only if the current token is the end of an object.
	 */
	protected boolean isEndObject() {
		// Get the current token
		JsonToken token = _jp.getCurrentToken();
		if(token == null) {
			return false;
		} else if(JsonToken.END_OBJECT.equals(token)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Answer true if and only if the current token type is an end array.
	 * @return
	 *     True if and only if the current token is the end of an array.
	 */
	protected boolean isEndArray() {
		// Get the current token
		JsonToken token = _jp.getCurrentToken();
		if(token == null) {
			return false;
		} else if(JsonToken.END_ARRAY.equals(token)) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Read the next token and verify that it is a field name.  The expected parameter is used by advance to indicate the expected next token in
	 * the event that the stream has terminated in an error.
	 * @param expected
	 *     Description of the expected type of the field name on error.
	 * @return
	 *     The field name or null which indicates the end of the object.
	 * @throws JsonParseException
	 * @throws IOException
	 */
	protected String fieldName(String expected) throws JsonParseException, IOException {
		// Get the next token
		JsonToken token = this.advance(expected);
		// END_OBJECT ends the field loop without error, so an empty object yields no fields.
		if(JsonToken.FIELD_NAME.equals(token)) {
			return _jp.getText();
		} else if(JsonToken.END_OBJECT.equals(token)){
			return null;
		} else {
			throw new SASDSJsonParseException(_jp, SASDSJsonParseException.ErrorCode.FIELD_NAME_EXPECTED, _path, _jp.getText(), expected);
		}
	}

}
