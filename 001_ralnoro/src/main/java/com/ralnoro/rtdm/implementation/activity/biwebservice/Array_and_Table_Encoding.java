package com.ralnoro.rtdm.implementation.activity.biwebservice;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.SASDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Converts array and table variables to and from a flat string of delimiter-separated tokens; both
 * directions must agree on the token order, the escape rules and the version string.
 */
public class Array_and_Table_Encoding {


	/** The character that separates fields in encoded strings. */
	protected static final char _delimiter = '|';
	/** The character used to escape special characters in encoding. */
	protected static final char _escape = '@';
	/** The character that denotes a null value. */
	protected static final char _null = 'n';
	/** The encoding version number. */
	protected static final String _version = "v5.5.0";
	
	// Type identifiers
	/** The array identifier string. */
	private static final String _typeArray = "ARRAY";
	/** The table identifier string. */
	private static final String _typeTable = "TABLE";
	/** The encoded array string header. */
	private static final String _headerArray = _typeArray + _delimiter + _version	+ _delimiter;
	/** The encoded table string header. */
	private static final String _headerTable = _typeTable + _delimiter + _version	+ _delimiter;

	/**
	 * Encodes an array as a string. The array consists of an array
	 * of Object items. The object types which are currently allowed are:
	 *
	 * <ul>
	 * <li>INT
	 * <li>FLOAT
	 * <li>BOOLEAN
	 * <li>DATETIME
	 * <li>STRING
	 * </ul>
	 *
	 * All of the elements in the array must be of the same type.
	 * Identifying information for the String array is also included.
	 *
	 * @param param The array parameter to encode.
	 * @return The array encoded as a String.
	 * @exception RTDMException Invalid arrays.
	 */
	public static String encodeArrayStr(Variable param) throws RTDMException {
		// ARRAY | v5.5.0 | missing | type | size | value| value| value| ...
		StringBuffer encoded_array = new StringBuffer(_headerArray);

		// A missing array carries only the missing flag and the element type, no size or values,
		// so the decoder must stop after reading the flag.
		if (param.isMissing()) {
			// Encode the missing data
			encoded_array.append(1);
			encoded_array.append(_delimiter);

			// Element type must still be known.
			DataTypes dt = param.getType();
			encoded_array.append(dt);
			encoded_array.append(_delimiter);

		} else {
			// The data is not missing
			encoded_array.append(0);
			encoded_array.append(_delimiter);

			// Encode the element type
			DataTypes dt = param.getType();
			encoded_array.append(dt);
			encoded_array.append(_delimiter);

			@SuppressWarnings("unchecked")
      List<Object> values = (List<Object>) param.getValue();
			// The size token tells the decoder exactly how many value tokens to read; for example
			// a list of three INT values encodes as "ARRAY|v5.5.0|0|INT|3|1|2|3|".
			encoded_array.append(values.size());
			encoded_array.append(_delimiter);

			for (Object curVal : values) {
				encoded_array.append(get_as_token(dt,curVal));
				// Every token, including the last one, ends with a delimiter, because tokenize
				// only emits a token when it reaches a delimiter and drops any trailing text.
				encoded_array.append(_delimiter);
			}
		}

		return encoded_array.toString();
	}

	/**
	 * Encodes an RTDMTable as a string.  The table consists of a collection
	 * of RTDMTable.Column objects and RTDMTable.Row objects containing the
	 * specific data being communicated.
	 *
	 * The object types which are currently allowed are:
	 *
	 * <ul>
	 * <li>INT
	 * <li>FLOAT
	 * <li>BOOLEAN
	 * <li>DATETIME
	 * <li>STRING
	 * </ul>
	 *
	 * Identifying information for the String table is also included.
	 *
	 * @param param The table parameter to encode.
	 * @return The RTDMTable encoded as a String.
	 * @exception RTDMException Invalid tables.
	 */
	public static String encodeTableStr(Variable param) throws RTDMException {
		// TABLE | version | missing | num_columns | num_rows | col1_name | col1_type | col2_name | col2_type | ... | coln_name | coln_type | value| value| value| ...

		StringBuffer encoded_table = new StringBuffer(_headerTable);

		// A missing table encodes as only the header and the flag "1|"; no column or row counts
		// follow.
		if (param.isMissing()) {
			// Encode the missing data
			encoded_table.append(1);
			encoded_table.append(_delimiter);
		} else {
			// The data is not missing
			encoded_table.append(0);
			encoded_table.append(_delimiter);

			RTDMTable table = (RTDMTable)param.getValue();

			// Encode the table information with all the values
			List<RTDMTable.Column> columns = table.getColumns();
			encoded_table.append(columns.size());
			encoded_table.append(_delimiter);
			// The row count is written before any rows, so the decoder can loop a fixed number of
			// times over the values written below.
			encoded_table.append(table.rowCount());
			encoded_table.append(_delimiter);

			// Encode the columns
			for(RTDMTable.Column cur_col : columns) {
				encoded_table.append(cur_col.getName());
				encoded_table.append(_delimiter);

				DataTypes dt = cur_col.getType();
				encoded_table.append(dt);
				encoded_table.append(_delimiter);
			}


			// Encode the row's data
			RTDMTable.Cursor cur = table.cursor();
			while(cur.next()) {
				RTDMTable.Row cur_row = cur.current();

				// Values are written in column order, row by row, and the decoder reads them back
				// in the order of the columns it added, so both sides depend on getColumns keeping
				// that order.
				for(RTDMTable.Column cur_col : columns) {

					encoded_table.append(get_as_token(cur_col.getType(),cur_row.columnDataGet(cur_col.getName())));
					encoded_table.append(_delimiter);
				}
			}
		}

		return encoded_table.toString();
	}

	/**
	 * Decodes an encoded String storing an array. Complimentary function to encodeArrayStr().
	 *
	 * All of the elements in the array must be of the same type.
	 * Identifying information for the String array is also included.
	 *
	 * Arrays are encoded as: <ARRAY identifier> <version> <isMissing> <type> <size> <value> <value> ...
	 *
	 * @param encodedData The encoded array.
	 * @return The decoded array.
	 * @exception RTDMException Invalid array.
	 */
	public static ArrayList<Object> decodeArrayStr(String encodedData) throws RTDMException {
		// Running out of tokens surfaces as NoSuchElementException from removeFirst; it is
		// rewrapped so that callers see the encoded data in the message.
		try {
			return _decodeArrayStr(encodedData);
		}
		catch(NoSuchElementException ex) {
			throw new RTDMException(ex, "Not enough tokens. Encoded data: \"" + encodedData + "\"");
		}
	}

	private static ArrayList<Object> _decodeArrayStr(String encodedData) throws RTDMException {

		LinkedList<String> tokens = tokenize(encodedData);
		checkType(tokens.removeFirst(), _typeArray, encodedData);
		checkVersion(tokens.removeFirst(), encodedData);

		// Any flag other than 0 is treated as missing, and the method then returns null rather
		// than an empty list.
		int is_missing = Integer.parseInt(tokens.removeFirst());
		ArrayList<Object> myList = null;

		if(is_missing == 0) {
			DataTypes arrayType = getDataType(tokens.removeFirst());
			int size = Integer.parseInt(tokens.removeFirst());
			myList = new ArrayList<Object>();
			// The check runs after the list is created but before any values are read, so a TABLE
			// element type fails even when the size is 0.
			if(arrayType == DataTypes.TABLE) {
				 throw new RTDMException("Array of type TABLE is not yet supported by DS2 interface.");
			}
			for(int i = 0; i < size; ++i) {
				Object value = get_java_object(tokens.removeFirst(), arrayType);
				 myList.add(value);
			}
		}

		return myList;
	}

	/**
	 * Decodes an encoded String storing an table. Complimentary function to encodeTableStr().
	 *
	 * Identifying information for the String array is also included.
	 *
	 * Tables are encoded as: <TABLE identifier> <version> <isMissing> <number of columns> <number of rows> <col name> <col type> <col name> <col type> ... <row values> ...
	 *
	 * @param encodedData The encoded table.
	 * @return The decoded table.
	 * @exception RTDMException Invalid table.
	 */
	public static RTDMTable decodeTableStr(String encodedData) throws RTDMException {
		try {
			return _decodeTableStr(encodedData);
		}
		catch(NoSuchElementException ex) {
			throw new RTDMException(ex, "Not enough tokens. Encoded data: \"" + encodedData + "\"");
		}
	}

	private static RTDMTable _decodeTableStr(String encodedData) throws RTDMException {

		LinkedList<String> tokens = tokenize(encodedData);
		checkType(tokens.removeFirst(), _typeTable, encodedData);
		checkVersion(tokens.removeFirst(), encodedData);

		int is_missing = Integer.parseInt(tokens.removeFirst());
		RTDMTable table = null;

		// A missing table yields null, not an empty table; extra tokens after the last row are
		// ignored.
		if(is_missing == 0) {
			table = new RTDMTable();

			int num_columns = Integer.parseInt(tokens.removeFirst());
			int num_rows = Integer.parseInt(tokens.removeFirst());

			for(int column=0; column<num_columns; ++column) {
				String col_name = tokens.removeFirst();
				DataTypes column_type = getDataType(tokens.removeFirst());
				table.columnAdd(col_name, column_type);
			}

			for(int row=0; row<num_rows; ++row) {
				ArrayList<Object> data = new ArrayList<Object>();

				// The number of value tokens read per row equals the number of columns just added,
				// matching the encoder's column order.
				for(RTDMTable.Column cur_col : table.getColumns()) {
					Object value = get_java_object(tokens.removeFirst(), cur_col.getType());
					data.add(value);
				}

				table.rowAdd(data);
			}
		}

		return table;
	}

	/**
	 * Checks whether the specified type is valid for this input.
	 *
	 * @param actualType the type that the encoded value starts with
	 * @param expectedType the expected type
	 * @param encodedData the encoded value is surrounded in the message to help diagnose any errors
	 */
	private static void checkType(String actualType, String expectedType,String encodedData) {
		if(!actualType.equals(expectedType)) {
			throw new RTDMException("Invalid type \"" + actualType + "\". Expected \"" + expectedType + "\"" + ".Encoded data: \"" + encodedData + "\"");
		}
	}

	/**
	 * Checks whether the version string is what is expected.
	 *
	 * @param version
	 *            the version that the encoded value starts with
	 * @param encodedData
	 *            the encoded value is surrounded in the message to help diagnose any errors
	 */
	private static void checkVersion(String version, String encodedData) {
		if(!version.equals(_version)) {
			throw new RTDMException("Invalid version \"" + version + "\". Expected \"" + _version + "\"" + ".Encoded data: \"" + encodedData + "\"");
		}
	}

	/**
	 * Extract the Java object from the string token
	 * @param token the string representation of the value
	 * @param type The type (enum) that it is represented as
	 * @return The Java object
	 */
	private static Object get_java_object(String token, DataTypes type) {

		Object returnVal = null;

		// A null token comes from "@n|" and becomes a null value of any type.
		if(token != null) {
			if (type == DataTypes.INT) {
				returnVal = new Long(token);
			} else if (type == DataTypes.FLOAT) {
				returnVal = new Double(token);
			} else if (type == DataTypes.BOOLEAN) {
				// Only "0" means false; any other text, including "" or "true", decodes as TRUE.
				if(token.equals("0")) {
					returnVal = Boolean.FALSE;
				}
				else {
					returnVal = Boolean.TRUE;
				}
			}

			else if (type == DataTypes.DATETIME) {
				// DATETIME travels as a SAS numeric time and is converted back to a Calendar.
				returnVal = SASDateTime.convertSASTimeToCalendarTime(new Double(token));
			}

			else if (type == DataTypes.STRING) {
				returnVal = token;
			} else {
				throw new RTDMException("Data type not supported: " + type.toString());
			}
		}

		return returnVal;
	}

	// Take an encoded string and create a LinkedList of all of the fields in the string.
	private static LinkedList<String> tokenize(String encoded_string) {
		LinkedList<String> queueTokens = new LinkedList<String>();
		StringBuffer token = new StringBuffer();

		char nextChar;

		for(int cur_index=0; cur_index<encoded_string.length(); ++cur_index) {
			nextChar = encoded_string.charAt(cur_index);
			if(nextChar == _escape) {
				// Got an @, read in the next character
				nextChar = encoded_string.charAt(++cur_index);

				if(nextChar == _null) {
					nextChar = encoded_string.charAt(++cur_index);
					// "@n" is only a null marker when it fills a whole field; "ab@n|" is rejected.
					// A literal "n" after an escape therefore cannot be encoded.
					if(nextChar == _delimiter && token.length() == 0) {
						// We have @n| - Null Value
						queueTokens.add(null);
					} else {
						throw new RTDMException("Invalid Encoding: index- " + cur_index + " encoded string- " + encoded_string);
					}
				} else {
					token.append(nextChar);
				}
			} else if(nextChar == _delimiter) {
				// We have found the field delimiter
				queueTokens.add(token.toString());
				token = new StringBuffer();
			}
			else {
				// Otherwise this is regular scalar data
				token.append(nextChar);
			}
		}

		return queueTokens;
	}

	/**
	 * Convert the Java value object into a string
	 * @param type The SAS datatype
	 * @param value The Java object
	 * @return The String representation of the value
	 */
	private static String get_as_token(DataTypes type, Object value) {
		String token = null;

		if(value == null) {
			// This is the null marker; the caller appends the delimiter that completes "@n|".
			token = _escape+"n";
		}
		else if (type == DataTypes.DATETIME) {
			try {
				token = SASDateTime.convertCalendarTimeToSASTime((Calendar)value) + "";
			} catch (RTDMException e) {
				// When the conversion fails, the exception is given context but not rethrown, so
				// token stays null and the call below throws NullPointerException.
				e.addContext("Invalid DateTime Output variable.");
			}
		}
		else if (type == DataTypes.STRING) {
			// The "@" characters are doubled first; escaping "|" first would produce "@|", which
			// would then be doubled into "@@|" and decode wrongly.
			token = ((String) value).replaceAll("@","@@");
			token = token.replaceAll("\\|", "@|");
			// STRING returns early because its token is never null.
			return token;
		}
		else if (type == DataTypes.BOOLEAN) {
			if((Boolean)value) {
				token = "1";
			}
			else {
				token = "0";
			}
		}
		else {
			token = value.toString();
		}
		return token.toString();
	}


	/**
	 * The type is matched case-insensitively against the DataTypes value strings, so whatever form
	 * the encoder writes for dt must equal one of those values ignoring case.
	 */
	private static DataTypes getDataType(String type) {
		DataTypes returnVal = null;
		if(type.equalsIgnoreCase(DataTypes.INT.value())) {
			returnVal = DataTypes.INT;
		} else if(type.equalsIgnoreCase(DataTypes.FLOAT.value())) {
			returnVal =  DataTypes.FLOAT;
		} else if(type.equalsIgnoreCase(DataTypes.BOOLEAN.value())) {
			returnVal =  DataTypes.BOOLEAN;
		} else if(type.equalsIgnoreCase(DataTypes.DATETIME.value())) {
			returnVal =  DataTypes.DATETIME;
		} else if(type.equalsIgnoreCase(DataTypes.STRING.value())) {
			returnVal =  DataTypes.STRING;
		}  else if(type.equalsIgnoreCase(DataTypes.TABLE.value())) {
			returnVal = DataTypes.TABLE;
		}
		 else {
			throw new RTDMException("Data type not supported: " + type);
		}

		return returnVal;
	}
}
