package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;

/**
 * A forwarding node to handle executing code node expression in the flow.
 * 
 *
 */
public final class CodeNode extends ForwardingNode
{
	private static final long serialVersionUID = -3035866423944418542L;

	// parse tree
	private final ExecutableTree _compiledStatement;

	/**
	 * Constructor to deal with all of the initialization required for
	 * processing this code node.
	 * 
	 * @param ic
	 * @param parent
	 * @param metadata
	 */
	protected CodeNode(FlowInitializationContext ic, Path parent, CodeNodeType metadata)
	{
	    super(ic, parent, metadata);

		// get the code node expr
		String expression = metadata.getExpression();

        // Precompile the code node into a parse tree
        try
        {
            _compiledStatement = RTDMCompiler.compileExpressionForCodeNode(expression, ic.getProcessVariables(), ic.getUserDefinedFunctionTable());
        }
        catch (SemanticException e)
        {
            throw new RDMAssertionException("Unexpected error while compiling code node: " + expression, e);
        }
	}

	@Override
	public void execute(FlowExecutionContext context) throws RTDMException
	{
        // create the execution context for running the compiled code node expression
        ParseTreeExecutionContext parserExecutionContext = new ParseTreeExecutionContext(context.getProcessVariables(),
        																					context.getUserDefinedFunctionTable(),
                                                                                            context.getEventInfo(),
                                                                                            context.getLogger());

        // process the expression tree
        _compiledStatement.exec(parserExecutionContext);
	}

	@Override
	public String toString()
	{
		return super.toString() + ", type=code node, Expression: " + _compiledStatement.getExpression();
	}
}
