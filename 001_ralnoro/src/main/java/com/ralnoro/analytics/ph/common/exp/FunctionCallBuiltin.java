/*
 * Resolves builtin calls against the single builtin function table from ParserGlobals, and can
 * record the FunctionType the call stands for.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;

import org.antlr.runtime.Token;

public class FunctionCallBuiltin extends FunctionCall
{
	protected FunctionType _fnType;
	
	public FunctionCallBuiltin(Token tok)
	{
		super(tok);
	}

	public FunctionType getFnType()
	{
		return _fnType;
	}

	protected void setFnType(FunctionType fnType)
	{
		_fnType = fnType;
		// The token text must equal the enum constant's name, ignoring case, so a token "abc" fits
		// a constant named ABC.
		if (!_fnName.equalsIgnoreCase(_fnType.name()))
		{
			throw new RDMAssertionException("Faulty construction of builtin function call '"+_fnType.name()+"'");
		}
	}

	@Override
	protected FunctionTable getFunctionTable(ParseTreeContext cxt)
	{
		return ParserGlobals.getInstance().getBuiltinFunctionTable();
	}
}
