/*
 * Runs a Code activity by evaluating one named code method against a working parameter list. The
 * constructor checks each method in the definition, builds a template parameter list from its
 * input and output parameters, and builds a function signature; both are stored under the method
 * name. execute looks up the method named by the context and fills a copy of its template, first
 * with input values and then with the current output values. It then runs the matching parse tree
 * from the context's user-defined function table against that copy, and writes each output
 * parameter back from the copy.
 */
package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.CaseInsensitiveMap;
import com.ralnoro.analytics.ph.common.InputVariableListInterface;
import com.ralnoro.analytics.ph.common.OutputVariableListInterface;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionSignature;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.LValue;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.validation.WorkingSetValidatingVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * This class is an implementation of the Code activity. It performs the runtime
 * execution of an activity that contains one or more single-assignment code
 * methods.
 * 
 */
public final class CodeActivity extends ExecutableActivity {

	private static final long serialVersionUID = -1154946311301515850L;

	/**
	 * Filled only by the constructor and only read by execute. execute never works on a stored
	 * parameter list directly; it takes the list returned by getParametersCopy.
	 */
	private final CaseInsensitiveMap<MethodData> _methods = new CaseInsensitiveMap<MethodData>();

	/**
	 * Create a new CodeActivity from Activity definition.
	 * 
	 * @param metadata
	 *            input activity definition
	 * @throws RTDMException
	 */
	public CodeActivity(final ActivityDefinition metadata) {
		super(metadata);
		for (final ActivityMethodDefinitionType method : metadata.getMethods()) {
			final String methodName = method.getName();
			// A method needs both a body and an expression inside that body. Without either,
			// construction fails with an RTDMException that names the activity and the method.
			if (!method.isSetBody()) {
				throw new RTDMException("Code activity " + getName() + " is missing body for method " + methodName);
			}
			if (!method.getBody().isSetExpression()) {
				throw new RTDMException("Code activity " + getName() + " is missing expression for method " + methodName);
			}
			// Get the parameters, w/o the return parameter.
			final List<ParameterDefinitionType> vars = new ArrayList<ParameterDefinitionType>();
			// Inputs and outputs are merged into one list so the method's expression can reach
			// both kinds by name.
			vars.addAll(method.getInputParameters());
			vars.addAll(method.getOutputParameters());
			final VariableList parameters = VariableListLoader.createVariableList(vars);
			final String actName = metadata.getName();
			// The signature is built from the definition, not compiled here. A null result is
			// treated as an assertion failure rather than a user error.
			final FunctionSignature uncompiledFnSig = WorkingSetValidatingVisitor.ActivityMethodToFunctionSignature(actName, method);
			if (null == uncompiledFnSig) {
				throw new RDMAssertionException("Unable to construct function signature for Activity method '" + actName + "."
						+ method.getName() + "'");
			}
			_methods.put(methodName, new MethodData(uncompiledFnSig, parameters));
		}
	}

	@Override
	public void execute(final ActivityExecutionContext context) throws RTDMException {

		// Initialize parameters & return variable.
		final Logger logger = context.getLogger();
		final String methodName = context.getActivityMethodName();
		final MethodData m = _methods.get(methodName);
		// A method name from the context that was never registered by the constructor ends the run
		// with an RTDMException.
		if (m == null) {
			throw new RTDMException("Method " + methodName + " not found in Code activity " + getName() + ".");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Code activity:" + context + ". Executing(Initialize): " + m.toString());
		}

		// Get default value from model definition as a base.
		VariableList methodParameters = m.getParametersCopy();

		// Assign actual parameter values to method parameters.
		final InputVariableListInterface inList = context.getInputParameters();
		Iterator<String> inputNames = inList.keyIterator();
		while (inputNames.hasNext()) {
			String name = inputNames.next();
			Object value = inList.getConstReference(name).getValue();
			// Input values pass through LValue.mimicDeepCopy and are set with
			// setValueFromTypedObject. Output values in the next loop are set with plain setValue
			// and are not passed through that copy step.
			value = LValue.mimicDeepCopy(value);
			methodParameters.setValueFromTypedObject(name, value);
		}

		// Load current result values to method return parameter, if any.
		final OutputVariableListInterface outList = context.getOutputParameters();
		// This loop runs after the input loop, so a name present in both lists keeps the output's
		// value. For example, if input x is 1 and output x is 5, the expression starts with x = 5.
		Iterator<String> outputNames = outList.keyIterator();
		while (outputNames.hasNext()) {
			String name = outputNames.next();
			Object value = outList.getReference(name).getValue();
			methodParameters.setValue(name, value);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Code activity:" + context + ". Executing(Set Defaults): " + m.toString());
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Code activity:" + context + ". Executing(Assign Inputs): " + m.toString());
		}

		// Execute instructions.
		final FunctionTable UDT = context.getUserDefinedFunctionTable();
		final ParseTreeExecutionContext parserExecutionContext = new ParseTreeExecutionContext(methodParameters, UDT, context.getEventInfo(), logger);
		// The signature stored at construction is used as a key to find the matching entry in the
		// context's function table. That entry's parse tree is what runs. Its results are read
		// back from methodParameters afterwards.
		final FunctionSignature fnSig = UDT.findSignatureMatch(m.getFunctionSignature());
		final ExecutableTree fnParseTree = fnSig.getParseTree();
		fnParseTree.exec(parserExecutionContext);

		if (logger.isTraceEnabled()) {
			logger.trace("Code activity:" + context + ". Executing(After execute): " + m.toString());
		}

		// Update the return values.
		Iterator<String> resultNames = context.getOutputParameters().keyIterator();
		// Only names in the output list are written back, so values assigned to input-only
		// parameters are dropped.
		while (resultNames.hasNext()) {
			String name = resultNames.next();
			outList.setValue(name, methodParameters.getReference(name).getValue());
		}
	} // CodeActivity.execute

	/**
	 * Holds, for one method, its signature and the template parameter list with default values.
	 */
	private static final class MethodData implements Serializable {

		private final FunctionSignature _uncompiledFnSig;

		private final VariableList _parameters;

		public MethodData(final FunctionSignature fnSig, final VariableList parameters) {
			_uncompiledFnSig = fnSig;
			_parameters = parameters;
		}

		/**
		 * execute calls this on every run and fills the returned list, not _parameters.
		 */
		public VariableList getParametersCopy() {
			return VariableListLoader.copyVariableList(_parameters);
		}

		public FunctionSignature getFunctionSignature() {
			return _uncompiledFnSig;
		}

		@Override
		public String toString() {
			return "Method: " + _uncompiledFnSig;
		}
	} // MethodData
} // CodeActivity
