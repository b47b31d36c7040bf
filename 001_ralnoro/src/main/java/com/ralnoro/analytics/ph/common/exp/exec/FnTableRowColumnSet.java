package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableRowColumnSet method for compiled tree
 *
 */
public class FnTableRowColumnSet extends FunctionCallBuiltinTable 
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
	public FnTableRowColumnSet (AbstractTreeFactory factory, final CompiledTree inVal)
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
		// Like the get call, this writes into the row under the table's current cursor. The cursor
		// is shared, so earlier navigation calls decide which row changes.
		RTDMTable table = getArg(1).getTableValue(cxt);
		RTDMTable.Cursor cursor = table.currentCursor();
		String columnName = getArg(2).getStringValue(cxt);
		// The value may be null, which lets a script clear a column. It is evaluated before the
		// column name is validated.
		Object value = execAndAllowNull (getArg(3), cxt);
		validateColumnName (table, getArg(2).getText(), columnName);
		RTDMTable.Row row = cursor.current();
		row.columnDataSet(columnName, value);
		// Setting a column yields no value.
		return null;
	}
}
