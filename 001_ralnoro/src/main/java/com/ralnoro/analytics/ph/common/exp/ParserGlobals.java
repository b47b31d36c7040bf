package com.ralnoro.analytics.ph.common.exp;

/**
 * 
 * Class that holds parser "global" values (though "global" here is not strictly a global as it is a
 * singleton instance) whose scopes are always global to all parse trees.
 * 
 * 
 */
public class ParserGlobals
{

	/**
	 * Private constructor
	 */
	private ParserGlobals()
	{
		_builtinFunctionTable.addBuiltinFunctions();
	}

	/**
	 * Returns the one and only instance of this class
	 * 
	 * @return The one and only instance of this class
	 */
	public static ParserGlobals getInstance()
	{
		// Unsynchronized first check with a synchronized second check; the field is not volatile.
		if(null == _instance)
		{
			_getInstance();
		}
		return _instance;
	}

	/**
	 * Private synchronized method
	 */
	private synchronized static void _getInstance()
	{
		if(null == _instance)
		{
			// Built-in functions are loaded once, when the single instance is constructed.
			_instance = new ParserGlobals();
		}
	}

	/**
	 * Returns the symbol table of built-in function calls
	 * 
	 * @return The symbol table of built-in function calls
	 */
	public FunctionTable getBuiltinFunctionTable()
	{
		return _builtinFunctionTable;
	}

	// The class's one and only instance
	private static ParserGlobals _instance = null;

	// The symbol table of built-in function calls
	private final FunctionTable _builtinFunctionTable = new FunctionTable();
}
