package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Executable statement for the table skewness / kurtosis function calls.
 *
 */
public class FnTableSkewnessKurtosis extends FunctionCallBuiltinTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an object for executing the table skewness / kurtosis function call.
	 */
	public FnTableSkewnessKurtosis (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}

	/**
	 * Executes and returns the results as a <code>double</code> value.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if an evaluate time issue occurs.
	 */
	@Override
	protected double getDoubleValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		RTDMTable table = getArg(1).getTableValue(cxt);
		String colName = getArg(2).getStringValue (cxt);
		// The column must exist and be numeric. A missing or non-numeric column fails here, before
		// the traversal starts.
		validateColumn (table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
		
		TableValueTraverser traverser = new TableValueTraverser (ValueTraverser.ValuesAreDouble.True, table, colName);

		// The base function type decides whether skewness or kurtosis is computed. Both use the
		// shared routine over the column's values.
		return FnSkewnessKurtosis.getDoubleValue(cxt, _fnType.getBaseType(), traverser);
	}
}
