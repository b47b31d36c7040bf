package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowCount method for compiled tree
 *
 */
public class FnTableRowCount extends FunctionCallBuiltinTable 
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
	public FnTableRowCount (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return long value of table row count method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the count of rows in table
	 * @throws		EvaluationException		Thrown if unable to evaluate the expression
	 */
	@Override
	protected long getLongValue(final ParseTreeExecutionContext cxt) throws EvaluationException 
	{
		// Only the table argument is evaluated. The count comes directly from the table and does
		// not depend on where the cursor is.
		RTDMTable table = getArg(1).getTableValue(cxt);
		return table.rowCount();
	}

}
