package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps SAS RTDM operator codes to corresponding DS2 operators.
 * 
 */
public class OperatorMapping {

	/**
	 * Keys are RTDM operator codes and values are DS2 tokens; both = and ^= also serve the null
	 * and Boolean comparisons above.
	 */
	private static Map<Integer, String> _opMap = new HashMap<Integer, String>();
	static {
		// equality
		_opMap.put(24, "=");
		_opMap.put(41, "^=");

		// relational
		_opMap.put(40, "<");
		_opMap.put(36, "<=");
		_opMap.put(28, ">");
		_opMap.put(27, ">=");

		// and/or
		_opMap.put(4, "&");
		_opMap.put(60, "|");
		// Code 43 is used as unary NOT by OpBooleanNot, cmpNullLiteral and OpWithOptionalNot.
		_opMap.put(43, "^");

		// numeric
		_opMap.put(57, "+");
		_opMap.put(51, "-");
		_opMap.put(52, "*");
		_opMap.put(45, "/");
		_opMap.put(58, "**");

		// string
		_opMap.put(12, "||");
	}

	/**
	 * Return the DS2 code for the given operator code.
	 * 
	 * @param op a valid RTDM operator code
	 * @return DS2 operator token
	 * @exception RDMAssertionException if the operator code is invalid
	 */
	public static String getMapping(int op) {
		String retVal = _opMap.get(op);
		if (null == retVal) {
			// Failing fast here stops an unmapped code from producing the literal text "null" in
			// generated code.
			throw new RDMAssertionException("Invalid SASDS operator code " + op);
		}
		return retVal;
	}
}
