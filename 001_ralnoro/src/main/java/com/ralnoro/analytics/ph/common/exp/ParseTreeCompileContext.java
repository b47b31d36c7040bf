/*
 * Carries compile-time state while the tree is walked: the symbol table from ParseTreeContext, and
 * two fixed options saying whether write operations and multiple statements are allowed. It also
 * holds the expression text and two stacks. The scope stack records enclosing scopes such as an
 * iterative do, and the return-type stack tracks return types across nested pushes.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.VariableList;

import java.util.Stack;

/**
 *  ParseTreeCompileContext 
 *  
 *  Holds the state when walking the tree.
 * 
 */
public class ParseTreeCompileContext extends ParseTreeContext
{

	// These break out of the general 'Scope' enum as they are the only scopes we need to worry about at
	// the moment for compile time 
	public enum Scope
	{
		ITERATIVE_DO
	}

	public enum WriteOperations
	{
		VALID,
		INVALID
	}

	public enum MultiStatement
	{
		VALID,
		INVALID
	}

	private final WriteOperations _writeOperations;
	private final MultiStatement _multiStatement;
	private String _exp;

	private Stack<Scope> _scopeStack = new Stack<Scope>();

	public ParseTreeCompileContext(VariableList varList, FunctionTable userDefinedFunctionTable)
	{
		super(varList, userDefinedFunctionTable);
		// This constructor always disallows both write operations and multi-statement expressions.
		_writeOperations = WriteOperations.INVALID;
		_multiStatement = MultiStatement.INVALID;
	}

	public ParseTreeCompileContext(VariableList varList, FunctionTable userDefinedFunctionTable, WriteOperations writeOperations,
			MultiStatement multiStatement)
	{
		super(varList, userDefinedFunctionTable);
		_writeOperations = writeOperations;
		_multiStatement = multiStatement;
	}

	/**
	 * Reuses a given symbol table instead of building a new function-scope one from a variable
	 * list.
	 */
	public ParseTreeCompileContext(SymbolTable symbolTable, WriteOperations writeOperations, MultiStatement multiStatement)
	{
		super(symbolTable);
		_writeOperations = writeOperations;
		_multiStatement = multiStatement;
	}

	public WriteOperations getWriteOperationsOption() { return _writeOperations; }

	public MultiStatement getMultiStatementOption() { return _multiStatement; }

	public void setExp(String exp)
	{
		_exp = exp;
	}

	public String getExp() { return _exp; }

	public void scopePush(Scope item) { _scopeStack.push(item); }

	/**
	 * Stack.pop throws EmptyStackException when nothing was pushed, unlike scopePeek, which
	 * returns null.
	 */
	public Scope scopePop() { return _scopeStack.pop(); }

	public Scope scopePeek() { return _scopeStack.isEmpty() ? null : _scopeStack.peek(); }

	/**
	 * Searches every pushed scope, so it finds a scope nested at any depth, not only the top one.
	 */
	public boolean scopeContains(Scope scope) { for(Scope curScope : _scopeStack) { if(curScope.equals(scope)) { return true; } } return false; }

	// ___________________________________________
	// RETURN TYPE tracker- START METHODS
	// ____________________________________________
	private Stack<ParseTreeType> _returnTypeStack = new Stack<ParseTreeType>();
	
	public void returnTypePush(ParseTreeType item) { _returnTypeStack.push(item); }

	public ParseTreeType returnTypePop() { return _returnTypeStack.pop(); }

	/**
	 * Unlike scopePeek, this throws EmptyStackException when the stack is empty.
	 */
	public ParseTreeType returnTypePeek() { return _returnTypeStack.peek(); }
	// ___________________________________________
	// RETURN TYPE tracker- END METHODS
	// ______________________________________________
}
