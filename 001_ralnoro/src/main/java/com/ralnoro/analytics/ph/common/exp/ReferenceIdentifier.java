package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.ex.IDNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class is used to represent an identifier in the SASDS
 * language.
 */
public class ReferenceIdentifier extends LValue
{

	public ReferenceIdentifier( Token tok ) {
		super( tok );
	}

	/**
	 * An undeclared identifier fails here at compile time rather than at execution.
	 */
	@Override
	protected ParseTreeType computeNodeType( ParseTreeCompileContext cxt )
	throws SemanticException
	{
		// find the reference in the symbol table - throw an exception if not found
		Variable var = findVariable( cxt.getSymbolTable() );
		if( null == var )
			throw new IDNotDefinedSemanticException( this );

		// assign this node the data type of the variable
		setDataType( ParseTreeType.valueOf( var.getType(), var.isArray() ) );
		
		// indicate if this node is associated with a global variable
		super.setIsGlobal( cxt.getSymbolTable().isGlobal( getText() ) );

		return getDataType();
	}
	
	public Variable findVariable( SymbolTable symbolTable )
	{
		if( symbolTable == null )
			return null;
		// A null table yields null, which analyzeReferences treats as unresolved.
		return symbolTable.findReference( getText(), false);
	}
	
	@Override
	public String getName()
	{
		return getText();
	}

	@Override
	public int getMaxDimensions( ParseTreeCompileContext cxt ) throws SemanticException
	{
		SymbolTable symbolTable = cxt.getSymbolTable();
		if( symbolTable == null )
			throw new IDNotDefinedSemanticException( this );

		// extract a const variable because we will be more efficient
		ConstVariableInterface var = null;
		try
		{
			var = symbolTable.getConstReference( getText() );
		}
		catch( RTDMException ex )
		{
			throw new IDNotDefinedSemanticException( this, ex );
		}
		// Arrays report a single dimension; scalars report none.
		return var.isArray() ? 1 : 0;
	}
	
	@Override
	public String toString()
	{
		return "ID: " + getText();
	}
	
}
