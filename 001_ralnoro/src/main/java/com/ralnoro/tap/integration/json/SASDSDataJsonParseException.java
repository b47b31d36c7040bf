/*
 * Signals a JSON parsing failure in the data layer by pairing a Jackson parse exception with an
 * error code, the field name, the text actually read and, for some codes, the text that was
 * expected. Each constructor takes the parser's current location and passes it to the superclass,
 * so messages can report a line and column. getLocalizedMessage maps each code to a format
 * resource and fills it through a message builder. The no-argument and US variants delegate to it
 * with the default locale or US English. The expected value can be given at construction or set
 * later with setExpected, which must happen before a message is built if it is to appear.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.SASDSLocalizedMessage;
import com.ralnoro.analytics.ph.SASDSLocalizedMessageBuilder;

import java.util.Locale;

public class SASDSDataJsonParseException extends JsonParseException implements SASDSLocalizedMessage
{

	private static final long serialVersionUID = 6187500225126670830L;

	/**
	 * Each code selects one format resource in getLocalizedMessage; a code added here without a
	 * matching case makes message lookup throw.
	 */
	public enum ErrorCode
	{

		NULL_VALUE_NOT_ALLOWED,

		DATA_TYPE_EXPECTED,

		NON_ARRAY_DATA_TYPE_EXPECTED,

		NON_TABLE_DATA_TYPE_EXPECTED,

		TABLE_COLUMN_MISMATCH,

		TABLE_METADATA_EXPECTED,

		TABLE_DATA_EXPECTED,

		VERSION_EXPECTED,

		VERSION_OUT_OF_BOUNDS,

		CLIENT_TIME_ZONE_ID_EXPECTED,

		CLIENT_TIME_ZONE_ID_INVALID,

		SIM_DATETIME_EXPECTED,

		SIM_TIME_ZONE_EXPECTED,

		SIM_TIME_ZONE_INVALID,

		INPUTS_EXPECTED,

	}

	/**
	 * Looks up format texts relative to this class; each exception instance creates its own
	 * builder.
	 */
	private final SASDSLocalizedMessageBuilder _builder= new SASDSLocalizedMessageBuilder(SASDSDataJsonParseException.class);

	private final ErrorCode _code;

	private final String _fieldName;

	private final String _actual;

	/**
	 * Not final, unlike the other details, so setExpected can fill it in; it stays null for the
	 * constructors that take no expected argument.
	 */
	private String _expected;

	public SASDSDataJsonParseException( JsonParser jp, ErrorCode code, String fieldName, String actual )
	{
		// The superclass message is a fixed string, so readable text comes only from
		// getLocalizedMessage. The location is captured here, so the parser should still be on the
		// offending token when the exception is created.
		super("SASDSDataJsonParseException", jp.getCurrentLocation());
		this._code= code;
		this._fieldName= fieldName;
		this._actual= actual;
	}

	public SASDSDataJsonParseException( JsonParser jp, ErrorCode code, String fieldName, String actual, Throwable t )
	{
		super("SASDSDataJsonParseException", jp.getCurrentLocation(), t);
		this._code= code;
		this._fieldName= fieldName;
		this._actual= actual;
	}

	public SASDSDataJsonParseException( JsonParser jp, ErrorCode code, String fieldName, String actual, String expected )
	{
		super("SASDSDataJsonParseException", jp.getCurrentLocation());
		this._code= code;
		this._fieldName= fieldName;
		this._actual= actual;
		this._expected= expected;
	}

	public SASDSDataJsonParseException( JsonParser jp, ErrorCode code, String fieldName, String actual, String expected, Throwable t )
	{
		super("SASDSDataJsonParseException", jp.getCurrentLocation(), t);
		this._code= code;
		this._fieldName= fieldName;
		this._actual= actual;
		this._expected= expected;
	}

	public String getExpected()
	{
		return _expected;
	}

	/**
	 * A value set here after construction is used by every message built afterwards.
	 */
	public void setExpected( String expected )
	{
		this._expected= expected;
	}

	public ErrorCode getCode()
	{
		return _code;
	}

	public String getFieldName()
	{
		return _fieldName;
	}

	public String getActual()
	{
		return _actual;
	}

	@Override
	public String toString()
	{
		return "SASDSDataJsonParseException [_code=" + _code + ", _fieldName=" + _fieldName + ", _actual=" + _actual + ", _expected=" + _expected + "]";
	}

	@Override
	public String getUSMessage()
	{
		return getLocalizedMessage(Locale.US);
	}

	@Override
	public String getLocalizedMessage( Locale locale )
	{
		switch (_code)
		{
			case NULL_VALUE_NOT_ALLOWED:
				return _builder.getLocalizedMessage(locale, "nullValueNotAllowed.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr());

			case DATA_TYPE_EXPECTED:
				return _builder.getLocalizedMessage(locale, "dataTypeExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual());

			case NON_ARRAY_DATA_TYPE_EXPECTED:
				return _builder.getLocalizedMessage(locale, "nonArrayDataTypeExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual());

			case NON_TABLE_DATA_TYPE_EXPECTED:
				return _builder.getLocalizedMessage(locale, "nonTableDataTypeExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual());

			case TABLE_COLUMN_MISMATCH:
				return _builder.getLocalizedMessage(locale, "tableColumnMismatch.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case TABLE_METADATA_EXPECTED:
				return _builder.getLocalizedMessage(locale, "tableMetadataExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual());

			case TABLE_DATA_EXPECTED:
				return _builder.getLocalizedMessage(locale, "tableDataExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual());

			case VERSION_EXPECTED:
				return _builder.getLocalizedMessage(locale, "versionExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case VERSION_OUT_OF_BOUNDS:
				// The resource name for this code is versionNotSupported, not a name derived from
				// the code.
				return _builder.getLocalizedMessage(locale, "versionNotSupported.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case CLIENT_TIME_ZONE_ID_EXPECTED:
				return _builder.getLocalizedMessage(locale, "clientTimeZoneIdExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case CLIENT_TIME_ZONE_ID_INVALID:
				return _builder.getLocalizedMessage(locale, "invalidClientTimeZoneId.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case SIM_DATETIME_EXPECTED:
				return _builder.getLocalizedMessage(locale, "simulationDateTimeExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case SIM_TIME_ZONE_EXPECTED:
				// This code uses the simulationTimeZone resource, while the invalid-zone case
				// below uses a different one.
				return _builder.getLocalizedMessage(locale, "simulationTimeZone.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case SIM_TIME_ZONE_INVALID:
				return _builder.getLocalizedMessage(locale, "invalidSimulationTimeZoneId.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(),
						getActual(), getExpected());

			case INPUTS_EXPECTED:
				return _builder.getLocalizedMessage(locale, "inputsExpected.fmt.txt", this._fieldName, getLocation().getLineNr(), getLocation().getColumnNr(), getActual(),
						getExpected());

			default:
				// Reached only when a code has no case above.
				throw new RuntimeException("Code not handled");
		}

	}

	@Override
	public String getLocalizedMessage()
	{
		// Uses the JVM default locale, so the text depends on the host setting; getUSMessage pins
		// US English.
		return getLocalizedMessage(Locale.getDefault());
	}

}
