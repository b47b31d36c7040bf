package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Executable function call to support table:sum(table, columnname)
 */
public class FnTableSum extends FunctionCallBuiltinTable 
{
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 *  Class constructor
	 *  
	 *  @param      factory  AbstractTreeFactory
	 *  @param      inVal    CompiledTree
	 */
	public FnTableSum (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}

	/**
	 * Return double value of sum method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the sum of values of a given attribute column of a table
	 * @throws		EvaluationException
	 */
	@Override
	protected double getDoubleValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		RTDMTable table = getArg(1).getTableValue(cxt);
		String colName = getArg(2).getStringValue (cxt);
		// The column must exist and be numeric, and this is checked before any value is read.
		validateColumn (table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
		
		TableValueTraverser traverser = new TableValueTraverser (ValueTraverser.ValuesAreDouble.True, table, colName);

		// The base function type is passed to the shared sum routine, which adds up the column's
		// values through the traverser.
		return FnSum.getDoubleValue(_fnType.getBaseType(), traverser);
	}
}
