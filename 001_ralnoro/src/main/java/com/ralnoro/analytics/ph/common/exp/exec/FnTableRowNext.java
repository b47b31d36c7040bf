package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowNext method for compiled tree
 *
 */
public class FnTableRowNext extends FunctionCallBuiltinTable 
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
	public FnTableRowNext (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return boolean value of table next row method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		boolean as to whether or not next row exists
	 * @throws		EvaluationException
	 */
	@Override
	protected boolean getBooleanValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		// This advances the table's shared cursor. The result is false when no next row exists, so
		// a script can loop while the result stays true.
		RTDMTable table = getArg(1).getTableValue(cxt);
		RTDMTable.Cursor cursor = table.currentCursor();
		return cursor.next();
	}
}
