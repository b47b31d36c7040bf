/*
 * Builds a flow's process variables from its flow definition and assigns each one the value of its
 * initial-value expressions. The protected constructor starts with an empty list, so a subclass
 * must call setupProcessVariables before setProcessVariablesDefaultValues, as FlowExecutionContext
 * does. The public constructor creates the variables but evaluates no defaults. Every expression
 * is compiled and run against a one-variable list with the shared user-defined function table and
 * logger.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class FlowInitializationContext {
	private final Logger _logger;
	/**
	 * getProcessVariables hands out this same instance, so callers change the flow's variables in
	 * place.
	 */
	private final VariableList _processVariables;
	private final FunctionTable _userDefinedFunctionTable;

	/**
	 * Constructor
	 * @param logger
	 * @param userDefinedFunctionTable
	 */
	protected FlowInitializationContext(Logger logger, FunctionTable userDefinedFunctionTable) {
		_logger = logger;
		_processVariables = VariableListLoader.createVariableList();
		_userDefinedFunctionTable = userDefinedFunctionTable;
	}

	public FlowInitializationContext(Logger logger, FunctionTable userDefinedFunctionTable, FlowDefinition flowMetadata) {
		this(logger, userDefinedFunctionTable);
		setupProcessVariables(flowMetadata);
	}

	protected void setupProcessVariables(FlowDefinition flowMetadata) throws RTDMException {
		// Each variable definition adds one variable. A creation failure is rethrown as an
		// assertion naming the flow.
		for (VariableDefinitionType metadata : flowMetadata.getProcessVariables()) {
			try {
				VariableListLoader.add(_processVariables, new Variable(metadata));
			}
			catch (RTDMException e) {
				throw new RDMAssertionException("Unknown error when creating variable for flow:" + flowMetadata.getName(), e);
			}
		}
	}

	public void setProcessVariablesDefaultValues(EventInfo eventInfo) throws RTDMException {
		VariableList processVariables = getProcessVariables();
		Iterator<String> it = processVariables.keyIterator();

		// Every variable is evaluated separately against the same event information.
		while(it.hasNext()) {
			Variable v = processVariables.getReference(it.next());

			evaluateVariableValue(v, v.getInitialValues(), eventInfo);
		}
	}

	/**
	 * Evaluate a variable's expressions.
	 * If array, create array using expressions.
	 * @param variable to set value for.
	 * @param expressions
	 * @param eventInfo
	 */
	protected void evaluateVariableValue(Variable variable, List<String> expressions, EventInfo eventInfo) {
		if(expressions == null) {
			throw new RDMAssertionException("Null value received for expressions when evaluating variable: " + variable.getName());
		}

		// For an array, each expression is evaluated into a fresh scalar of the element type, so
		// three expressions give a three-element list. No expressions gives a null value.
		if(variable.isArray()) {
			if(expressions.size() == 0) {
				variable.setValueFromTypedObject(null);
			}
			else {
				List<Object> values = new ArrayList<Object>();
				for(String expression : expressions) {
					Variable v = new Variable("scalar", variable.getType(), false);

					values.add(evaluateScalarVariable(v, expression, eventInfo));
				}

				// Add values to array
				variable.setValueFromTypedObject(values);
			}
		}
		else {
			// A scalar accepts zero expressions, which gives null, or exactly one. Two or more
			// throw.
			if(expressions.size() == 0) {
				variable.setValueFromTypedObject(null);
			}
			else if(expressions.size() > 1) {
				throw new RDMAssertionException("More than one expression received for variable:" + variable.getName());
			}
			else {
				evaluateScalarVariable(variable, expressions.get(0), eventInfo);
			}

		}
	}

	/**
	 * Evaluate a particular variable's expression
	 * @param variable variable to set value for.
	 * @param expression
	 * @param eventInfo
	 * @return the variable's value
	 */
	private Object evaluateScalarVariable(Variable variable, String expression, EventInfo eventInfo) {
		// The expression is compiled as an assignment to this variable in a list holding only that
		// variable. Executing it writes the result into the variable.
		VariableList variableList = VariableListLoader.createVariableList();
		VariableListLoader.add(variableList, variable);

		try {
			ExecutableTree parseTree = RTDMCompiler.compileExpressionForAssignmentNode(
					variable.getName(),
					expression,
					variableList,
					_userDefinedFunctionTable);

			parseTree.exec(new ParseTreeExecutionContext(variableList,
					_userDefinedFunctionTable,
					eventInfo,
					_logger));
		}
		catch (SemanticException e) {
			// Compile errors are reported as assertions. Runtime evaluation errors become
			// RTDMException.
			throw new RDMAssertionException("Compile error while initializing process variables.", e);
		}
		catch (EvaluationException e) {
			throw new RTDMException("Error initializing process variables", e);
		}

		// Returns the value the assignment stored. For array elements this is the value collected
		// into the list.
		return variable.getValue();
	}


	protected Logger getLogger() {
		return _logger;
	}

	public VariableList getProcessVariables() {
		return _processVariables;
	}

	protected FunctionTable getUserDefinedFunctionTable() {
		return _userDefinedFunctionTable;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Process variables: " + _processVariables.toString());
		return sb.toString();
	}
}
