package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Iterator;
import java.util.List;

/**
 * Encapsulation of FnTableRowsAdd method for compiled tree
 *
 */
public class FnTableRowsAdd extends FunctionCallBuiltinTable 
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
	public FnTableRowsAdd (AbstractTreeFactory factory, final CompiledTree inVal)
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
		// Argument 2 is an array whose elements are themselves lists, one list per new row.
		RTDMTable table = getArg(1).getTableValue(cxt);
		List<Object> values = getArg(2).getArrayValue(cxt);
		addValues (table, values);
	}
	
	/**
	 * Add values from arrays to the RTDMTable
	 * 
	 * @param		table  RTDMTable to add values
	 * @param		values List<Object> to add to the RTDMTable
	 */
	@SuppressWarnings("unchecked")
	protected static void addValues (RTDMTable table, List<Object>values)
	{
		// Rows are added in array order. An empty array adds nothing. An element that is not a
		// List fails with a ClassCastException when it is cast.
		Iterator<Object> iter = values.iterator();
		while (iter.hasNext())
		{
			List<Object> curRow = (List<Object>)iter.next();
			table.rowAdd (curRow);
		}
	}
}
