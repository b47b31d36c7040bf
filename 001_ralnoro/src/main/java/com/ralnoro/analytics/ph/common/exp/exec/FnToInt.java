package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * Executable statement for the ToInt function call.
 *
 */
public class FnToInt extends FunctionCallBuiltin
{
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an object for executing the ToInt (val) function call.
	 */
	public FnToInt (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}

	/**
	 * Executes and returns the results as a long value.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if an evaluate time issue occurs.
	 */
	@Override
	protected long getLongValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		ExecutableTree argNode = getArg (1);
		if (argNode.getDataType () == ParseTreeType.STRING)
		{
			String  stringVal = argNode.getStringValue (cxt);
			long    retVal;
			try
			{
				// An integer string is tried first, so large values keep full long precision
				// without going through a double.
				retVal = Long.parseLong (stringVal);
			}
			catch (NumberFormatException ex)
			{	// Try as a double and return as a long
				try
				{
					double  dblVal = Double.parseDouble (stringVal);
					// A string that is not an integer but is a valid double, such as "3.7", is
					// converted through the shared double-to-long rule.
					retVal = ExecutableTreeConverter.doubleToLong (dblVal);
				}
				catch (NumberFormatException ex1)
				{	// No valid number format in string.
					// Map this to a null value exception which will be handled by the caller the appropriate way.
					throw new NullValueEvaluationException (getText(), ex);
				}
			}
			return retVal;
		}
		// Types other than string are left to the standard conversion to int.
		return (Long) argNode.execAs (cxt, ParseTreeType.INT);
	}
}
