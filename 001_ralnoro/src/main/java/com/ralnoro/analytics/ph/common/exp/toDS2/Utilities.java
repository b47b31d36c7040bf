/*
 * Shared helpers for the DS2 translators: deciding which types are handled through package
 * objects, building add or addNull method calls on array variables, and naming the table column
 * type of a scalar.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class Utilities {

	public static boolean isPackageType(ParseTreeType type) {
		return ((type == ParseTreeType.DATE) || (type == ParseTreeType.TABLE) || type.isArray());
	}
	
	private static String squote(String input) {
		return("'" + input + "'");
	}
	
	public static String getArrayAddMethodCall(String varName, String valueExpr) {
		
		// The check ignores case, so a value written as null or NULL becomes addNull; the indexed
		// overload below keeps the index as the first argument.
		if (valueExpr.equalsIgnoreCase("NULL")) {
			return(DS2FormattedWriter.getMethodCall(varName, "addNull", new String[0]));
		} else {
			return(DS2FormattedWriter.getMethodCall(varName, "add", new String[]{ valueExpr }));
		}
	}
	
	public static String getArrayAddMethodCall(String varName, String ndxExpr, String valueExpr) {
		if (valueExpr.equalsIgnoreCase("NULL")) {
			return(DS2FormattedWriter.getMethodCall(varName, "addNull", new String[]{ ndxExpr }));
		} else {
			return(DS2FormattedWriter.getMethodCall(varName, "add", new String[]{ ndxExpr, valueExpr }));
		}
	}
	
	public static String getTableDataTypeString(ParseTreeType type) {
		// Arrays are rejected first; among scalars only INT, FLOAT, BOOL, STRING, DATE and NULL
		// have a name, and any other type throws.
		if (type.isArray()) {
			throw new RDMAssertionException("Scalar expected, array found");
		}
		
		switch (type) {
			case INT:
				return "Int";
				
			case FLOAT:
				return "Float";
				
			case BOOL:
				return "Boolean";
				
			case STRING:
				return "String";
				
			case DATE:
				return "Datetime";
				
			case NULL:
				return "Null";
				
			default:
				throw new RDMAssertionException("Invalid Table data type: " + type);
		}
	}

}
