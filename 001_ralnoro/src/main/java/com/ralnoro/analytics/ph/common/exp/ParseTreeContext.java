package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.VariableList;

/**
 * ParseTreeContext
 * 
 * Base class for holding state when walking the tree. This base class
 * holds only what is required for evaluation.
 * 
 */
public class ParseTreeContext
{
	/**
	 * Constructor
	 * 
	 * @param varList List of expected variables that have either been read from the input table from Metadata
	 * @param userDefinedFunctionTable The table of user-defined functions
	 */
	public ParseTreeContext(VariableList varList, FunctionTable userDefinedFunctionTable) {
		// Each context built this way gets a new function-scope symbol table over the given
		// variables and user functions.
		_symbolTable = new SymbolTable(SymbolTable.ScopeType.Function, varList, userDefinedFunctionTable);
	}

	public ParseTreeContext(SymbolTable symbolTable) {
		_symbolTable = symbolTable;
	}

	/**
	 * Returns the symbol table
	 * 
	 * @return The symbol table
	 */
	public SymbolTable getSymbolTable() { return _symbolTable; }

	public FunctionTable getUserDefinedFunctionTable() { return _symbolTable.getUserDefinedFunctionTable(); }

	// The symbol table
	private final SymbolTable _symbolTable;
}
