package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.UnreachableCodeSemanticException;

import java.util.List;

import org.antlr.runtime.Token;

/**
 * This class handles the "do" statements of the SASDS
 * language.
 */
public class StmDo extends CompiledTree
{
	StmDoIncrement _increment;
	StmDoCondition _condition;
	StmDoBlock     _body;

	public StmDo() {
		super();
	}
	
	public StmDo( Token tok )
	{
		super( tok );
	}

	public StmDoIncrement get_increment() {
		return _increment;
	}

	public StmDoCondition get_condition() {
		return _condition;
	}

	public StmDoBlock get_body() {
		return _body;
	}

	private void setMember(CompiledTree node)
	{
		if (node instanceof StmDoCondition)
			_condition = (StmDoCondition)node;
		else if (node instanceof StmDoIncrement )
			_increment = (StmDoIncrement)node;
		else if (node instanceof StmDoBlock)
			_body = (StmDoBlock)node;
		else
			throw new RDMAssertionException("Unexpected node for StmDo");
	}

	/**
	 * The first argument is required and the rest optional; each is stored by its node type, so
	 * their order does not matter.
	 */
	@Override
	protected ParseTreeType computeNodeType( ParseTreeCompileContext cxt )
		throws SemanticException
	{
		// Any DO statement has a body. The increment and condition
		// are optional.

		// extract the first argument
		CompiledTree argNode;
		int argNum = 1;
		argNode = getArg(argNum++);
		setMember(argNode);
		while(null != (argNode = getOptionalArg(argNum++)))
			setMember(argNode);

		// if the last statement has a return type, then the DO statement
		// will match it
		List<CompiledTree> nodeList = _body.getChildren();
		// An empty body gives the DO statement type VOID.
		ParseTreeType type = ParseTreeType.VOID;
		if( !nodeList.isEmpty() )
		{
			CompiledTree lastNode = nodeList.get( nodeList.size() - 1 );
			type = lastNode.getDataType();
		}

		int lastNdx = nodeList.size() - 1;
		for( int ndx = 0; ndx < nodeList.size(); ndx++ )
		{
			CompiledTree curStm = nodeList.get( ndx );

			// A loop cannot yield a value, so any non-VOID statement in its body is rejected.
			if (isLooping())
			{
				// No way to know where to leave. Everything but void expressions
				// are unreachable.
				if( curStm.getDataType() != ParseTreeType.VOID )
					throw new UnreachableCodeSemanticException( this );
			}
			else
			{
				// if this is not the last statement and we have a type
				// to return, then the code beyond the return will not
				// be reachable
				if( ndx != lastNdx  &&
					curStm.getDataType() != ParseTreeType.VOID )
					throw new UnreachableCodeSemanticException( this );
			}
		}
		
		return setDataType( type );
	}

	/**
	 * Only looping DO blocks push ITERATIVE_DO, so LEAVE/CONTINUE inside a plain do; ... end; is
	 * rejected. The exit hook must pop under the same condition.
	 */
	@Override
	protected void parentFirstErrorCheckEnter( ParseTreeCompileContext cxt )
		throws SemanticException
	{
		if (isLooping())
			cxt.scopePush( ParseTreeCompileContext.Scope.ITERATIVE_DO );
	}

	@Override
	protected void parentFirstErrorCheckExit( ParseTreeCompileContext cxt )
		throws SemanticException
	{
		if (isLooping())
			cxt.scopePop();
	}

	private boolean isLooping()
	{
		return _condition != null || _increment != null;
	}
}
