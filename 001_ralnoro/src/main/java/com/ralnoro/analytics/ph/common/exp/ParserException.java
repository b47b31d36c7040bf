/*
 * Abstract base for parser exceptions, passing this base class and a null second argument to the
 * localizable superclass, with an optional cause. getDataTypeString maps a ParseTreeType to the
 * display name used in messages.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMLocalizableException;

/**
 * ParserException
 * 
 *  Base class for exceptions thrown during parsing, translation, evaluation
 * 
 */
public abstract class ParserException extends RTDMLocalizableException
{

	static final long serialVersionUID = -1L;

	protected ParserException()
	{
		super(ParserException.class, null);
	}

	protected ParserException(Throwable cause)
	{
		super(ParserException.class, null, cause);
	}

	public static String getDataTypeString(ParseTreeType type)
	{
		// Each family check such as isInt matches both the scalar and the array form, so isArray
		// only chooses the suffix; for example, INT_A gives "Integer[]".
		final boolean isArray = type.isArray();
		if(type.isBoolean())
		{
			return (isArray ? "Boolean[]" : "Boolean");
		}
		if(type.isDate())
		{
			return (isArray ? "Date[]" : "Date");
		}
		if(type.isTime())
		{
			return (isArray ? "Time[]" : "Time");
		}
		if(type.isFloat())
		{
			return (isArray ? "Float[]" : "Float");
		}
		if(type.isInt())
		{
			return (isArray ? "Integer[]" : "Integer");
		}
		if(type.isString())
		{
			return (isArray ? "String[]" : "String");
		}
		if(type.isTable())
		{
			return (isArray ? "Table[]" : "Table");
		}
		if(type.isAny())
		{
			return (isArray ? "Any[]" : "Any");
		}
		if(type.isNull())
		{
			return "Null";
		}
		if(type.isNoType())
		{
			return "NoType";
		}

		// Every current constant, NULL and VOID included, is handled above, so this is reached
		// only for a constant without a branch here.
		throw new RDMAssertionException("Unsupported data type");
	}
}
