/*
 * Semantic exception tied to a compiled expression node, optionally carrying the throwable that
 * caused it.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

public class WriteOperationsInvalidSemanticException extends SemanticException
{
	static final long	serialVersionUID	= -1L;
	
	public WriteOperationsInvalidSemanticException(CompiledTree exprNode)
	{
		// Passes a null cause to the two-argument constructor.
		this(exprNode, null);
	}

	public WriteOperationsInvalidSemanticException(CompiledTree exprNode, Throwable originalCause)
	{
		super(exprNode, originalCause);
	}
}
