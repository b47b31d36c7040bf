/*
 * Compiles a transition's rule once, at construction, and evaluates it whenever a running flow
 * asks. The constructor copies the name, rule text and destination from the metadata. It compiles
 * the rule against the initialization context's process variables and user-defined function table.
 * execute runs that compiled tree against the execution context's variables, functions, event info
 * and logger, and reads the result as a boolean.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;

import java.io.Serializable;

/**
 * A transition.
 */
public class Transition implements Serializable {

	private static final long serialVersionUID = -5812114253539476159L;

	private final String _name;
	private final String _expression;
	private final String _destinationNodeName;
	private final ExecutableTree _parseTree;

	/**
	 * Compilation happens here, so a rule that fails semantic checks surfaces when the flow is
	 * built, as an RDMAssertionException carrying the rule text, not at execution time.
	 */
	protected Transition(FlowInitializationContext ic, TransitionType metadata) {
		_name = metadata.getName();
		_expression = metadata.getRule();
		_destinationNodeName = metadata.getDestinationNodeName();
		try {
			_parseTree = RTDMCompiler.compileExpressionForTransition(_expression, ic.getProcessVariables(), ic.getUserDefinedFunctionTable());
		} catch (SemanticException e) {
			throw new RDMAssertionException("Unexpected error while compiling transition: " + _expression, e);
		}
	}

	public String getName() {
		return _name;
	}

	public String getExpression() {
		return _expression;
	}

	public String getDestinationNodeName() {
		return _destinationNodeName;
	}

	/**
	 * A NullValueEvaluationException from the tree yields false, so a rule that hits a null value
	 * counts as unsatisfied instead of failing the flow; any other exception propagates.
	 */
	public boolean execute(FlowExecutionContext context) throws RTDMException {
		try {
			// A new execution context is built on every call, so each evaluation sees the flow's
			// current variables and event info.
			ParseTreeExecutionContext parserExecutionContext = new ParseTreeExecutionContext(context.getProcessVariables(), context.getUserDefinedFunctionTable(), context.getEventInfo(), context.getLogger());
			Boolean ret = (Boolean) _parseTree.execAs(parserExecutionContext, ParseTreeType.BOOL);
			return ret.booleanValue();
		} catch (NullValueEvaluationException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "Transition: " + _name + ", " + _destinationNodeName + ", " + _expression;
	}
}
