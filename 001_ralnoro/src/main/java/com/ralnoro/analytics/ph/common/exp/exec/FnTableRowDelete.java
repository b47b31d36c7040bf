package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowDelete method for compiled tree
 *
 */
public class FnTableRowDelete extends FunctionCallBuiltinTable 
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
	public FnTableRowDelete (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Execute void return method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @throws 		EvaluationException
	 */
	@Override
	protected void getVoidValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		// This removes the row under the table's current cursor, not a row chosen by argument.
		// Where the cursor ends up after the removal is decided by the cursor.
		RTDMTable table = getArg(1).getTableValue(cxt);
		RTDMTable.Cursor cursor = table.currentCursor();
		cursor.remove();
	}

}
