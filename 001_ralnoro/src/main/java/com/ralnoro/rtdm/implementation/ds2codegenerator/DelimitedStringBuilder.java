package com.ralnoro.rtdm.implementation.ds2codegenerator;

/**
 * Adds and strips DS2 double-quote delimiters around names.
 */
public class DelimitedStringBuilder
{
	private final static String _DELIMITER = "\"";		// we use double quotes in DS2
	private final static int _DELIMITER_LEN = _DELIMITER.length();
	
	public static String delimit(
		String...			values)
	{
		StringBuilder		retVal;
		
		retVal = new StringBuilder();
		
		// Parts are stripped of their own quotes and joined with no separator, then quoted once,
		// e.g. "a" and b become "ab".
		for (String curVal : values)
		{
			retVal.append(unDelimit(curVal));
		} // for each string
		
		return delimit(retVal.toString());
	} // delimit() - array to string
	
	public static String delimit(
		String				value)
	{
		// Only the leading quote is checked; a string starting with a quote is returned as is.
		if (value.startsWith(_DELIMITER))
		{
			return value;
		} // if already delimited
		
		return _DELIMITER + value + _DELIMITER;
	} // delimit() - string to string
	
	public static String unDelimit(
		String				value)
	{
		// Assumes a closing quote too: one quote is cut from each end, and a lone quote string
		// throws because the end falls before the start.
		if (value.startsWith(_DELIMITER))
		{
			int startNdx = _DELIMITER_LEN;
			int endNdx = value.length() - _DELIMITER_LEN;
			return value.substring(startNdx, endNdx);
		} // if delimited
		
		return value;
	} // unDelimit()
	
	/**
	 * Compares names regardless of whether either side is quoted.
	 */
	public static boolean equals(
		String				lhs,
		String				rhs)
	{
		lhs = unDelimit(lhs);
		rhs = unDelimit(rhs);
		
		return lhs.equals(rhs);
	} // equals()
	
	public static boolean equalsIgnoreCase(
		String				lhs,
		String				rhs)
	{
		lhs = unDelimit(lhs);
		rhs = unDelimit(rhs);
		
		return lhs.equalsIgnoreCase(rhs);
	} // equalsIgnoreCase()
} // class DelimitedStringBuilder
