package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionSignatureInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;
import java.util.List;

/**
 * Abstract base class for checking expressions for validity. Provides some common functionality for building and using the VariableList.
 * 
 */
public abstract class ExpressionChecker
{
	/*
	 * Where to put error and warning details discovered while running checks
	 */
	protected final Collection<ValidationResult> _validationResults;
	/*
	 * The name of the check object, for example the flow containing the checked expressions.
	 */
	protected final String _name;
	/*
	 * The variable list built from the process variables, used when compiling expressions.
	 */
	protected final VariableList _varList;

	/**
	 * May be null; then unknown user defined function errors are ignored rather than reported.
	 */
	protected final FunctionTable _userDefinedFunctionTable;

	/**
	 * Constructor for the check. Here we transform the variable list into a VariableList, for use by other functions and dump any variables which are malformed or otherwise unusable.
	 * 
	 * @param validationResults
	 *            Where errors or warnings are to be dumped
	 * @param name
	 *            A string name for the check
	 * @param processVariables
	 *            Process variables, this includes inbound and global variable definitions
	 * @param userDefinedFunctionTable
	 *            The function table for user defined functions. If not provided, ignore unknown function compile errors
	 */
	protected ExpressionChecker(final Collection<ValidationResult> validationResults, String name, List<? extends VariableBaseType> processVariables,
			FunctionTable userDefinedFunctionTable)
	{
		_validationResults = validationResults;
		_name = name;
		// Building the list here fails if processVariables is null; bad entries are dropped, so
		// later compiles report them as unknown variables.
		_varList = createSafeVariableListFromVariableDefinitions(processVariables);
		_userDefinedFunctionTable = userDefinedFunctionTable;
	}

	/**
	 * This method loads the list of variables in "variables" into a VariableList. The reason this is done here (vs just using VariableList) is for error handling. We deal with "bad" variable
	 * definitions gracefully (by skipping the variable) and the VariableList procedures throw exceptions on bad variables.
	 * 
	 * @param variables
	 *            List of variables to be put into the VariableList
	 */
	private static VariableList createSafeVariableListFromVariableDefinitions(List<? extends VariableBaseType> variables)
	{
		VariableList varList = VariableListLoader.createVariableList();

		for (VariableBaseType vdt : variables)
		{
			try
			{
				Variable v = new Variable(vdt.getName(), vdt.getType(), vdt.isArray());
				VariableListLoader.add(varList, v);
			}
			catch (IllegalArgumentException | RTDMException e)
			{
				// malformed variables are skipped
			}
		}
		return (varList);
	}

	/**
	 * This function is used to compile (check) an expression. If the compile fails, then an exception is thrown, unless the error is one that should be ignored (see
	 * shouldIgnoreCompileException).
	 * 
	 * @param exp
	 *            The expression to be compiled.
	 * @param ctx
	 *            The context in which this expression will be compiled.
	 * @param expectedType
	 *            If the final type is known to be a particular type, this should be set -- for example, for a transition expression. ParseTreeType.ANY if the resulting type is unknown or not applicable.
	 * @param userDefinedFunctionTable
	 *            The function table for user defined functions. If not provided, ignore unknown function compile errors
	 * @throws SemanticException
	 *             Thrown if the expression does not compile
	 */
	protected void compileExpression(String exp, ParseTreeCompileContext ctx, ParseTreeType expectedType, FunctionTable userDefinedFunctionTable) throws SemanticException
	{
		try
		{
			RTDMCompiler.parseExpression(exp, ctx, expectedType);
		}
		catch (SemanticException e)
		{
			// Ignorable errors are swallowed, so the caller sees a successful compile.
			if (!shouldIgnoreCompileException(e, userDefinedFunctionTable))
			{
				throw e;
			}
		}
	}

	/**
	 * Check compiler exception to decide whether we should ignore the compile error or not.
	 * 
	 * @param e
	 *            the compiler exception
	 * @param userDefinedFunctionTable
	 *            The function table for user defined functions. If not provided, ignore unknown function compile errors
	 * 
	 * @return true if we should ignore the compiler exception
	 */
	protected boolean shouldIgnoreCompileException(SemanticException e, FunctionTable userDefinedFunctionTable)
	{
		if (e instanceof FunctionNotDefinedSemanticException)
		{
			// without a user defined function table, errors about user defined functions can't be checked and are ignored
			return (userDefinedFunctionTable == null && ((FunctionNotDefinedSemanticException) e).isUserDefined());
		}
		else if (e instanceof FunctionSignatureInvalidSemanticException)
		{
			// A signature error is ignored only when no user function table was given and the
			// function is user defined.
			return (userDefinedFunctionTable == null && ((FunctionSignatureInvalidSemanticException) e).isUserDefined());
		}
		else
		{
			return false;
		}
	}

}// end ExpressionChecker class
