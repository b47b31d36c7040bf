package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableSort method for compiled tree
 *
 */
public class FnTableSort extends FunctionCallBuiltinTable 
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
	public FnTableSort (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Execution of FnTableSort method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @throws      EvaluationException
	 */
	@Override
	protected void getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException 
	{
		// The table is sorted in place according to the by clause, and nothing is returned. How
		// the clause is parsed belongs to the table.
		RTDMTable table = getArg(1).getTableValue(cxt);
		String byClause = getArg(2).getStringValue(cxt);
		table.sort(byClause);
	}
}
