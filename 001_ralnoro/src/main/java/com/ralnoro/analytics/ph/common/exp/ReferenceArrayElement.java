package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This is the Compiled node for the SASDS language that handles reference element
 * operations. A reference element is written as ID[ expr ].
 */
public class ReferenceArrayElement extends LValue
{

	public ReferenceArrayElement( Token tok )
	{
		super( tok );
	}

	/**
	 * Argument 1 is the identifier and argument 2 the index; their order follows the tree built as
	 * ID[ expr ].
	 */
	@Override
	protected ParseTreeType computeNodeType( ParseTreeCompileContext cxt )
		throws SemanticException
	{
		// verify that we have the correct number of arguments
		checkNumArgs( 2 );
		
		// get and cast the left argument
		ReferenceIdentifier idNode = (ReferenceIdentifier)getArg( 1 );
		// The type is read before setExpectedType so the array type is captured; an array of type
		// T yields scalar T.
		ParseTreeType idNodeType = idNode.getDataType();
		
		// force this identifier to match whatever it's data type is
		idNode.setExpectedType( ParseTreeType.ANY_A );
		
		// the second argument must be castable to an integer
		CompiledTree argument = getArg( 2 );
		// The index is converted to INT, so a numeric index such as 2.7 is coerced rather than
		// rejected.
		argument.setExpectedType( ParseTreeType.INT );
		
		// indicate if this node is associated with a global variable
		super.setIsGlobal( idNode.isGlobal() );
		
		// the return type must be the scalar version of the left identifier
		return setDataType( ParseTreeType.valueOf( idNodeType, false ) );
	}
	
	@Override
	public String toString()
	{
		return getText();
	}
	
	@Override
	public String getName()
	{
		ReferenceIdentifier idNode = (ReferenceIdentifier)getArg(1);
		return idNode.getName();
	}

	@Override
	public int getMaxDimensions( ParseTreeCompileContext cxt ) throws SemanticException
	{
		// never any array results.
		return 0;
	}
}
