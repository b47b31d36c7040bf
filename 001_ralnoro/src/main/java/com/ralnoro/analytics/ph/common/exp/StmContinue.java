package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.LeaveContinueMisplacedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class handles the "Continue"/"Leave" statement of the SASDS
 * language.
 */
public class StmContinue extends CompiledTree {

	public StmContinue(Token tok)
	{
		super( tok );
	}

	@Override
	protected ParseTreeType computeNodeType( ParseTreeCompileContext cxt )
		throws SemanticException
	{
		return setDataType( ParseTreeType.VOID );
	}
	
	/**
	 * The check uses the scope stack that StmDo pushes on entry, so parents must be visited before
	 * their children.
	 */
	@Override
	protected void parentFirstErrorCheck( ParseTreeCompileContext cxt ) 
		throws SemanticException
	{
		// LEAVE/CONTINUE can only be specified within an iterative DO statement
		if( !cxt.scopeContains( ParseTreeCompileContext.Scope.ITERATIVE_DO ) )
			throw new LeaveContinueMisplacedSemanticException( this );
	}
}
