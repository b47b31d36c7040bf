package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * Executable statement for the ToFloat function call.
 *
 */
public class FnToFloat extends FunctionCallBuiltin
{
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an object for executing the ToFloat (val) function call.
	 */
	public FnToFloat (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}

	/**
	 * Executes and returns the results as a float value.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if an evaluate time issue occurs.
	 */
	@Override
	protected double getDoubleValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		ExecutableTree argNode = getArg (1);
		if (argNode.getDataType () == ParseTreeType.STRING)
		{
			String  stringVal = argNode.getStringValue (cxt);
			try
			{
				// Parsing uses Java's double syntax, so forms such as "1e3" and "NaN" are
				// accepted.
				return Double.parseDouble (stringVal);
			}
			catch (NumberFormatException ex)
			{	// No valid number format in string.
				// Map this to a null value exception which will be handled by the caller the appropriate way.
				throw new NullValueEvaluationException (getText(), ex);
			}
		}
		// Types other than string are left to the standard conversion to float.
		return (Double) argNode.execAs (cxt, ParseTreeType.FLOAT);
	}

}
