package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Executable statement for the ToBool function call.
 *
 */
public class FnToBoolean extends FunctionCallBuiltin
{
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an object for executing the ToBoolean (val) function call.
	 */
	public FnToBoolean (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}

	/**
	 * Executes and returns the results as a boolean value.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if an evaluate time issue occurs.
	 */
	@Override
	protected boolean getBooleanValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		ExecutableTree argNode = getArg (1);
		// For strings, only "true" or "yes" in any case give true. Every other string, including
		// an empty one, gives false and raises no error.
		if (argNode.getDataType () == ParseTreeType.STRING)
		{
			String  stringVal = argNode.getStringValue (cxt);
			// Convert as to whether string value is equal to "true" or "yes" in which case true will be returned; otherwise false.
			// The conversion is not case sensitive.
			if (stringVal.equalsIgnoreCase ("true"))
			{
				return true;
			}
			else if (stringVal.equalsIgnoreCase ("yes"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// Types other than string are left to the standard conversion to bool.
		return (Boolean) argNode.execAs (cxt, ParseTreeType.BOOL);
	}

}
