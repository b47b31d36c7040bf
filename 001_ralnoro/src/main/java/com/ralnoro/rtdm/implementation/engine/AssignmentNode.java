/*
 * Compiles each entry of an assignment node into an executable tree once, at construction, then
 * runs those trees in listed order against the flow's process variables each time the node
 * executes. Compilation is checked against the initialization context's process variables and
 * user-defined function table. A semantic error becomes an unchecked assertion exception, so a bad
 * expression fails node construction rather than flow execution. toString lists the stored
 * expressions.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;

import java.util.ArrayList;
import java.util.List;

/**
 * A forwarding node to handle assigning values to PVs in the flow.
 * 
 *
 */
public final class AssignmentNode extends ForwardingNode 
{
	private static final long serialVersionUID = -3035866423944418542L;

	// list of expression trees
	private final List<ExecutableTree> _assignments = new ArrayList<ExecutableTree>();
	
	/**
	 * Constructor to deal with all of the initialization required for
	 * processing this assignment node.
	 * 
	 * @param ic
	 * @param parent
	 * @param metadata
	 */
	protected AssignmentNode(FlowInitializationContext ic, Path parent, AssignmentNodeType metadata)
	{
	    super(ic, parent, metadata);

		// Precompile the assignment nodes into parse trees
		for (AssignmentNodeEntryType entry : metadata.getAssignments())
		{
			// precompile the assignment
			ExecutableTree parseTree;
            // The first entry that fails to compile aborts the constructor, so a node is never
            // built with only part of its assignments.
            try
            {
                parseTree = RTDMCompiler.compileExpressionForAssignmentNode(entry.getProcessVariableName(), 
                                                                            entry.getExpr(),
                                                                            ic.getProcessVariables(),
                                                                            ic.getUserDefinedFunctionTable());
                // The list keeps the metadata order, and execute runs the trees in that order. An
                // expression that reads a variable assigned earlier in the same node therefore
                // runs after that assignment.
                _assignments.add(parseTree);
            }
            catch (SemanticException e)
            {
                throw new RDMAssertionException("Unexpected error while compiling assignment: " + entry.getProcessVariableName() + " = " + entry.getExpr(), e);
            }
		}
	}

	@Override
	public void execute(FlowExecutionContext context) throws RTDMException
	{
		// process the assignments using the parse trees
		for (ExecutableTree parseTree : _assignments)
		{
	        // A fresh execution context is built for each tree. Each one takes the flow context's
	        // process variables, function table, event info and logger at the moment that tree
	        // runs.
	        ParseTreeExecutionContext parserExecutionContext = new ParseTreeExecutionContext(context.getProcessVariables(),
	        																				context.getUserDefinedFunctionTable(),
	                                                                                         context.getEventInfo(),
	                                                                                         context.getLogger());
	        
			// process the expression tree
			parseTree.exec(parserExecutionContext);
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" type=assignment, Expressions:[");
		StringBuilder sb1 = new StringBuilder();
		// Puts ", " only between expressions. For example, two trees a and b give "[a, b]" after
		// the prefix, and a node with no assignments gives "[]".
		for( ExecutableTree assignment : _assignments ) 
		{
			if( sb1.length() > 0 ) sb1.append(", ");
			sb1.append(assignment.getExpression());
		}
		sb.append(sb1.toString());
		sb.append("]");
		return sb.toString();
	}
}
