package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Return statement node. This could be an empty return which must
 * be checked to be a procedure and not a function.
 * 
 *
 */
public class StmReturn extends CompiledTree {

	/**
	 * Constructs a return statement node.
	 * 
	 * @param token token associated with node
	 */
	public StmReturn(Token token) {
		super(token);
	}
	
	@Override
	public boolean typeMayBeNull() {
		return true;
	}

	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		/*
		 * If we see a return statement that is attached to a left node then
		 * we are dealing with a function and it must have a return value.
		 * Otherwise we are dealing with a procedure and it must have no return
		 * value.
		 */
		CompiledTree left = getOptionalArg(1);
		if (null != left) {
			ParseTreeType leftType = left.getDataType();
			setDataType(leftType);
			
			// The enclosing function's declared return type, if any, takes precedence over the
			// value's own type.
			ParseTreeType expectedType = cxt.returnTypePeek();
			if (expectedType == null) {
				/*
				 * Expected type must be defined for this AST node since we
				 * will be converting to that (or else producing an error).
				 */
				expectedType = leftType;
			}
			// Both the value and this node expect the same type, so the value is converted to it
			// or an error is reported.
			getArg(1).setExpectedType(expectedType);
			setExpectedType(expectedType);
		} else {
			/*
			 * If left is null, this is a procedure (return with no value) so
			 * we set the return type to void.
			 */
			setDataType(ParseTreeType.VOID);
		}
		
		// Either the value's type or VOID, as set in the branches above.
		return getDataType();
	}
}
