package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.exec.TimeValue;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.Calendar;
import java.util.List;

/**
 *  ParseTreeType
 *
 */
public enum ParseTreeType
{
	INT("int"),
	INT_A("int[]"),

	FLOAT("float"),
	FLOAT_A("float[]"),

	/**
	 * The second name is an alternative long form; constants with one name use it for both.
	 */
	DATE("date", "datetime"),
	DATE_A("date[]", "datetime[]"),

	TIME("time"),
	TIME_A("time[]"),

	STRING("string"),
	STRING_A("string[]"),

	BOOL("bool", "boolean"),
	BOOL_A("bool[]", "boolean[]"),

	TABLE("table"),
	TABLE_A("table[]"),

	ANY("any"),
	ANY_A("any[]"),

	NULL("null"),

	VOID("void");

	private final String m_shortName;
	private final String m_longName;

	private final boolean m_isArray;

	private ParseTreeType(String shortName)
	{
		this(shortName, shortName);
	}

	private ParseTreeType(String shortName, String longName)
	{
		m_shortName = shortName;
		m_longName = longName;

		// Array-ness is taken from the "[]" suffix of the short name, so every array constant must
		// carry it.
		m_isArray = (m_shortName.indexOf("[]") != -1);
	}

	public String getLongName()
	{
		return m_longName;
	}

	/**
	 * Returns the widest integral type of the given types (float is wider than int)
	 *
	 * @param firstType The first type
	 * @param secondType The second type
	 *
	 * @return The wider integral type (float is wider than int)
	 *
	 * @throws RDMAssertionException If the given types are not integral types (int, float, boolean)
	 */
	public static ParseTreeType widestIntegralType(ParseTreeType firstType, ParseTreeType secondType)
	{
		// Float wins over int, and int wins over bool; for example int with bool gives int. Bool
		// results only when both are bool.
		if(firstType == FLOAT || secondType == FLOAT)
		{
			return FLOAT;
		}
		else if(firstType == INT || secondType == INT)
		{
			return INT;
		}
		else if(firstType == BOOL && secondType == BOOL)
		{
			return BOOL;
		}
		else
		{
			throw new RDMAssertionException("Invalid arguments");
		}
	}

	/**
	 * Converts from transport types to the enumerated type.
	 *
	 * @param dType The transport type
	 * @param isArray Indicates whether the value is an array or not
	 *
	 * @return The enumerated type
	 *
	 * @throws RDMAssertionException Indicates that the type is not one that is known
	 */
	public static ParseTreeType valueOf(DataTypes dType, boolean isArray)
	{
		// A null transport type maps to NULL; TIME has no transport type here, so it is never
		// produced.
		if(dType == null)
		{
			return NULL;
		}
		else if(dType == DataTypes.INT)
		{
			return (!isArray ? INT : INT_A);
		}
		else if(dType == DataTypes.FLOAT)
		{
			return (!isArray ? FLOAT : FLOAT_A);
		}
		else if(dType == DataTypes.DATETIME)
		{
			return (!isArray ? DATE : DATE_A);
		}
		else if(dType == DataTypes.STRING)
		{
			return (!isArray ? STRING : STRING_A);
		}
		else if(dType == DataTypes.BOOLEAN)
		{
			return (!isArray ? BOOL : BOOL_A);
		}
		else if(dType == DataTypes.TABLE)
		{
			return (!isArray ? TABLE : TABLE_A);
		}
		else if(dType == DataTypes.ANY)
		{
			return (!isArray ? ANY : ANY_A);
		}
		else
		{
			throw new RDMAssertionException("Invalid data type"); 
		}
	}

	/**
	 * Converts from enumerated type to transport type.
	 *
	 * @param type The enumerated type
	 *
	 * @return The transport type
	 *
	 * @throws RDMAssertionException Indicates that the type is not one that is known
	 */
	public static DataTypes valueOf(ParseTreeType type)
	{
		// TIME, NULL and VOID have no transport type and throw; array types map to their element's
		// transport type.
		if(type.isInt())
		{
			return DataTypes.INT;
		}
		else if(type.isFloat())
		{
			return DataTypes.FLOAT;
		}
		else if(type.isDate())
		{
			return DataTypes.DATETIME;
		}
		else if(type.isString())
		{
			return DataTypes.STRING;
		}
		else if(type.isBoolean())
		{
			return DataTypes.BOOLEAN;
		}
		else if(type.isTable())
		{
			return DataTypes.TABLE;
		}
		else if(type.isAny())
		{
			return DataTypes.ANY;
		}
		else
		{
			throw new RDMAssertionException("Invalid data type"); 
		}
	}

	/**
	 * Returns the array version (or not) of the given type
	 *
	 * @param type The type of interest
	 * @param isArray Indicates whether the value is an array or not
	 *
	 * @return The array version (or not) of the given type
	 *
	 * @throws RDMAssertionException Indicates that the type is not one that is known
	 */
	public static ParseTreeType valueOf(ParseTreeType type, boolean isArray)
	{
		// Scalar and array forms of a type both map to the requested form; NULL stays NULL
		// whatever isArray says, and VOID throws.
		if(type == INT)
		{
			return (isArray ? INT_A : INT);
		}
		else if(type == INT_A)
		{
			return (isArray ? INT_A : INT);
		}
		else if(type == FLOAT)
		{
			return (isArray ? FLOAT_A : FLOAT);
		}
		else if(type == FLOAT_A)
		{
			return (isArray ? FLOAT_A : FLOAT);
		}
		else if(type == DATE)
		{
			return (isArray ? DATE_A : DATE);
		}
		else if(type == DATE_A)
		{
			return (isArray ? DATE_A : DATE);
		}
		else if(type == TIME)
		{
			return (isArray ? TIME_A : TIME);
		}
		else if(type == TIME_A)
		{
			return (isArray ? TIME_A : TIME);
		}
		else if(type == STRING)
		{
			return (isArray ? STRING_A : STRING);
		}
		else if(type == STRING_A)
		{
			return (isArray ? STRING_A : STRING);
		}
		else if(type == BOOL)
		{
			return (isArray ? BOOL_A : BOOL);
		}
		else if(type == BOOL_A)
		{
			return (isArray ? BOOL_A : BOOL);
		}
		else if(type == TABLE)
		{
			return (isArray ? TABLE_A : TABLE);
		}
		else if(type == TABLE_A)
		{
			return (isArray ? TABLE_A : TABLE);
		}
		else if(type == ANY)
		{
			return (isArray ? ANY_A : ANY);
		}
		else if(type == ANY_A)
		{
			return (isArray ? ANY_A : ANY);
		}
		else if(type == NULL)
		{
			return NULL;
		}
		else
		{
			throw new RDMAssertionException("Invalid data type");
		}
	}

	/**
	 * Determines the data type of the given object based on its Java type.
	 *
	 * @param val The value
	 *
	 * @return The data type of the value
	 */
	public static ParseTreeType valueOf(Object val)
	{
		// A null value yields Java null, not the NULL constant.
		if(null == val)
		{
			return null;
		}
		else if(val instanceof List)
		{
			List listVal = (List)val;
			// An empty list, or one holding only nulls, gives ANY_A; otherwise the first non-null
			// element decides, and later elements are not checked.
			if(listVal.isEmpty())
			{
				return ANY_A;
			}
			for(Object curObj : listVal)
			{
				if(null != curObj)
				{
					return ParseTreeType.valueOf(valueOfScalar(curObj), true);
				}
			}
			return ANY_A;
		}
		else
		{
			return valueOfScalar(val);
		}
	}

	/**
	 * Private helper method that determines the scalar data type of the given value
	 *
	 * @param val The value
	 *
	 * @return The scalar data type of the value, or null if the value is null
	 */
	private static ParseTreeType valueOfScalar(Object val)
	{
		if(null == val)
		{
			return null;
		}
		else if(val instanceof Long)
		{
			return INT;
		}
		else if(val instanceof Boolean)
		{
			return BOOL;
		}
		else if(val instanceof Double)
		{
			return FLOAT;
		}
		else if(val instanceof String)
		{
			return STRING;
		}
		else if(val instanceof RTDMTable)
		{
			return TABLE;
		}
		else if(val instanceof Calendar)
		{
			return DATE;
		}
		else if(val instanceof TimeValue)
		{
			return TIME;
		}
		else
		{
			throw new RDMAssertionException("Unsupported type");
		}
	}

	/**
	 * Indicates if this is an array or not
	 *
	 * @return true if this is an array type
	 */
	public boolean isArray() { return m_isArray; }

	/**
	 * Indicates if this expression is for an integer
	 */
	public boolean isInt()
	{
		return(this == INT || this == INT_A);
	}

	/**
	 * Indicates if this expression is for a float
	 */
	public boolean isFloat()
	{
		return(this == FLOAT || this == FLOAT_A);
	}

	/**
	 * Indicates if this expression is a Time.
	 */
	public boolean isTime()
	{
		return(this == TIME || this == TIME_A);
	}

	/**
	 * Indicates if this expression is a date
	 */
	public boolean isDate()
	{
		return(this == DATE || this == DATE_A);
	}

	/**
	 * Indicates if this expression is for a string
	 */
	public boolean isString()
	{
		return(this == STRING || this == STRING_A);
	}

	/**
	 * Indicates if this expression is for a Boolean
	 */
	public boolean isBoolean()
	{
		return(this == BOOL || this == BOOL_A);
	}

	/**
	 * Indicates if this expression is for a table
	 */
	public boolean isTable()
	{
		return(this == TABLE || this == TABLE_A);
	}

	/**
	 * Indicated if this expression is for a null object
	 */
	public boolean isNull()
	{
		return(this == NULL);
	}

	/**
	 * Indicates if this expression has no data type
	 */
	public boolean isNoType()
	{
		return(this == VOID);
	}

	/**
	 * Indicates if this expression is for any type
	 */
	public boolean isAny()
	{
		return(this == ANY || this == ANY_A);
	}
	
	/**
	 * Checks if this parse tree is a bool, int, or float
	 * @return true if this parse tree is a bool, int, or float
	 */
	public boolean isIntegralScalar() { return this == BOOL || this == INT || this == FLOAT; }
}
