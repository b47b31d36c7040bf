package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowPrevious method for compiled tree
 *
 */
public class FnTableRowPrevious extends FunctionCallBuiltinTable 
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
	public FnTableRowPrevious (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return boolean value of table previous row method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		boolean as to whether or not previous row exists
	 * @throws		EvaluationException
	 */
	@Override
	protected boolean getBooleanValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		// This moves the table's shared cursor back one row. The result is false when no previous
		// row exists, for example at the first row.
		RTDMTable table = getArg(1).getTableValue(cxt);
		RTDMTable.Cursor cursor = table.currentCursor();
		return cursor.previous();
	}
}
