package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.SASDSLocalizedMessage;
import com.ralnoro.analytics.ph.SASDSLocalizedMessageBuilder;

import java.util.Locale;

/**
 * Exception to be thrown for data stream content errors.
 *
 */
public class SASDSJsonParseException extends JsonParseException implements SASDSLocalizedMessage {

	/**
	 * The ErrorCode passed here picks the message format in getLocalizedMessage.
	 */
	private static final long serialVersionUID = 3629683320622545141L;

	/**
	 * Codes used for details of errors detected by the JSON parser.
	 */
	public enum ErrorCode { UNEXPECTED_END_OF_CONTENT, INVALID_TOKEN_OR_UNEXPECTED_END_OF_CONTENT, START_ARRAY_EXPECTED, START_OBJECT_EXPECTED, FIELD_NAME_EXPECTED, BOOLEAN_EXPECTED, DATETIME_EXPECTED, FLOAT_EXPECTED, INTEGER_EXPECTED, STRING_EXPECTED, END_ARRAY_EXPECTED, END_OBJECT_EXPECTED };
	
	/**
	 * Instance of the locale message builder.
	 */
	private final SASDSLocalizedMessageBuilder _builder = new SASDSLocalizedMessageBuilder(SASDSJsonParseException.class);
	
	/**
	 * The error code discussed above detailing the cause of this exception.
	 */
	private final ErrorCode _code;
	
	/**
	 * The path of the field being processed when the error occurred.
	 */
	private final String _fieldName;
	
	/**
	 * The JSON token text found at the current location when the error occurred.
	 */
	private final String _actual;
	
	/**
	 * A description of the expected JSON token.
	 */
	private String _expected;
	
	/**
	 * Constructs a <code>SASDSJsonParseException</code> to be thrown when a parsing issue is detected.
	 * Analysis of the nature of the error is left to the thrower.
	 * 
	 * @param jp
	 * 		The instance of <code>JsonParser</code> that was being used to read JSON stream data.
	 * @param code
	 * 		The parsing exception code indicating the type of exception that was thrown.
	 * @param fieldName
	 * 		The name of the field being parsed when the exception was generated.
	 * @param actual
	 * 		A text string containing the input data associated with the exception.
	 */
	public SASDSJsonParseException(JsonParser jp, ErrorCode code, String fieldName, String actual) {
		// The parser location is captured at construction, so the line and column reported are
		// where the parser stood when the error was detected.
		super("SASDSJsonParseException", jp.getCurrentLocation());
		_code = code;
		_fieldName = fieldName;
		_actual = actual;
	}
	
	/**
	 * Constructs a <code>SASDSJsonParseException</code> to be thrown when a parsing issue is detected.
	 * Analysis of the nature of the error is left to the thrower.
	 * 
	 * @param jp
	 * 		The instance of <code>JsonParser</code> that was being used to read JSON stream data.
	 * @param code
	 * 		The parsing exception code indicating the type of exception that was thrown.
	 * @param fieldName
	 * 		The name of the field being parsed when the exception was generated.
	 * @param actual
	 * 		A text string containing the input data associated with the exception.
	 * @param t
	 * 		The previous exception.
	 */
	public SASDSJsonParseException(JsonParser jp, ErrorCode code, String fieldName, String actual, Throwable t) {
		super("SASDSJsonParseException", jp.getCurrentLocation(), t);
		_code = code;
		_fieldName = fieldName;
		_actual = actual;
	}
	
	/**
	 * Constructs a <code>SASDSJsonParseException</code> to be thrown when a parsing issue is detected.
	 * Analysis of the nature of the error is left to the thrower.
	 * 
	 * @param jp
	 * 		The instance of <code>JsonParser</code> that was being used to read JSON stream data.
	 * @param code
	 * 		The parsing exception code indicating the type of exception that was thrown.
	 * @param fieldName
	 * 		The name of the field being parsed when the exception was generated.
	 * @param actual
	 * 		A text string containing the input data associated with the exception.
	 * @param expected
	 * 		A text string identifying the disposition expected by JSON data parser.
	 */
	public SASDSJsonParseException(JsonParser jp, ErrorCode code, String fieldName, String actual, String expected) {
		super("SASDSJsonParseException", jp.getCurrentLocation());
		_code = code;
		_fieldName = fieldName;
		_actual = actual;
		_expected = expected;
	}
	
	/**
	 * Constructs a <code>SASDSJsonParseException</code> to be thrown when a parsing issue is detected.
	 * Analysis of the nature of the error is left to the thrower.
	 * 
	 * @param jp
	 * 		The instance of <code>JsonParser</code> that was being used to read JSON stream data.
	 * @param code
	 * 		The parsing exception code indicating the type of exception that was thrown.
	 * @param fieldName
	 * 		The name of the field being parsed when the exception was generated.
	 * @param actual
	 * 		A text string containing the input data associated with the exception.
	 * @param expected
	 * 		A text string identifying the disposition expected by JSON data parser.
	 * @param t
	 * 		The previous exception.
	 */
	public SASDSJsonParseException(JsonParser jp, ErrorCode code, String fieldName, String actual, String expected, Throwable t) {
		super("SASDSJsonParseException", jp.getCurrentLocation(), t);
		_code = code;
		_fieldName = fieldName;
		_actual = actual;
		_expected = expected;
	}
	
	/**
	 * Answers the name of the field in the JSON stream that was being parsed when the exception occurred.
	 * 
	 * @return the name of the field in the JSON stream that was being parsed when the exception occurred.
	 */
	public String getFieldName() {
		return _fieldName;
	}
	
	/**
	 * Answers the exception error code stored in the exception at the point at which the exception was thrown.
	 * 
	 * @return the exception error code stored in the exception at the point at which the exception was thrown.
	 */
	public ErrorCode getCode() {
		return _code;
	}
	
	/**
	 * Answers the actual token value read from the data stream at the point at which the exception was thrown.
	 * 
	 * @return the actual token value read from the data stream at the point at which the exception was thrown.
	 */
	public String getActual() {
		return _actual;
	}
	
	/**
	 * Answers the token value expected by the data stream parser at the point at which the exception was thrown.
	 * 
	 * @return the token value expected by the data stream parser at the point at which the exception was thrown.
	 */
	public String getExpected() {
		return _expected;
	}
	
	/**
	 * Sets the token value expected by the data stream parser at the point at which the exception was thrown.
	 * 
	 * @param expected
	 * 		The text string containing the expected value.
	 */
	public void setExpected(String expected) {
		// The expected description is the only field that can change after construction, so a
		// catcher can refine it before the message is built.
		_expected = expected;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SASDSJsonParseException [_code=" + _code + ", _fieldName=" + _fieldName + ", _actual=" + _actual + ", _expected=" + _expected + "]";
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.SASDSLocalizedMessage#getUSMessage()
	 */
	@Override
	public String getUSMessage() {
		// Use the message for the US locale
		return this.getLocalizedMessage(Locale.US);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.SASDSLocalizedMessage#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// Use the default locale for the machine
		return this.getLocalizedMessage(Locale.getDefault());
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.SASDSLocalizedMessage#getLocalizedMessage(java.util.Locale)
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
		// Return the localized message identified by the exception code
		switch(_code) {
		case UNEXPECTED_END_OF_CONTENT:
			return _builder.getLocalizedMessage(locale, "unexpectedEndOfContent.fmt.txt", _fieldName, this.getLocation().getLineNr(), 
					this.getLocation().getColumnNr());

		case INVALID_TOKEN_OR_UNEXPECTED_END_OF_CONTENT:
			return _builder.getLocalizedMessage(locale, "invalidTokenOrUnexpectedEndOfContent.fmt.txt", _fieldName, this.getLocation().getLineNr(), 
					this.getLocation().getColumnNr());
			
		case START_OBJECT_EXPECTED:
		case END_OBJECT_EXPECTED:
		case START_ARRAY_EXPECTED:
		case END_ARRAY_EXPECTED:
		case INTEGER_EXPECTED:
		case FLOAT_EXPECTED:
		case STRING_EXPECTED:
		case BOOLEAN_EXPECTED:
		case DATETIME_EXPECTED:
		case FIELD_NAME_EXPECTED:
			return _builder.getLocalizedMessage(locale, "unexpectedItem.fmt.txt", _fieldName, this.getLocation().getLineNr(), 
					this.getLocation().getColumnNr(), _expected, _actual);

		// Every current code is listed above, so this is reached only if a code is added to
		// ErrorCode without a message case.
		default:
			throw new RuntimeException("Code not handled");
		}
	}

}
