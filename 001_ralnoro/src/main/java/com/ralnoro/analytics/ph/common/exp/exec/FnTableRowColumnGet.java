package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowColumnGet method for compiled tree
 *
 */
public class FnTableRowColumnGet extends FunctionCallBuiltinTable 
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
	public FnTableRowColumnGet (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Execute self
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the result
	 * @throws		EvaluationException
	 */
	@Override
	public Object execSelf (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		// Argument 1 names the table. The value comes from the row the table's own current cursor
		// points at, so the result depends on earlier first, next, previous or last calls on the
		// same table.
		RTDMTable table = getArg(1).getTableValue(cxt);
		RTDMTable.Cursor cursor = table.currentCursor();
		String columnName = getArg(2).getStringValue(cxt);
		// The name is checked before the row is read, so an unknown column fails here and not
		// inside the row access. The source text of argument 2 is passed for the error report.
		validateColumnName (table, getArg(2).getText(), columnName);
		RTDMTable.Row row = cursor.current();
		return row.columnDataGet(columnName);
	}
}
