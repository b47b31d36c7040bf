package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableSelect method for compiled tree
 *
 */
public class FnTableSelect extends FunctionCallBuiltinTable 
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
	public FnTableSelect (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return RTDMTable value of select method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the RTDMTable of the select operation
	 * @throws		EvaluationException
	 */
	@Override
	protected RTDMTable getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException 
	{
		ExecutableTree left = getArg(1);
		RTDMTable table = left.getTableValue(cxt);
		String columnsClause = getArg(2).getStringValue(cxt);
		String whereClause = getArg(3).getStringValue(cxt);
		ConstVariableInterface tableVar = null;
		// The select needs the table variable's name as well as its value. That name only exists
		// when argument 1 is an assignable variable reference.
		if (left instanceof LValue)
		{
			tableVar = ((LValue)left).getVariable(cxt.getSymbolTable());
			// The symbol table and event info are passed so the column and where clauses can refer
			// to variables. Both clauses are evaluated before the reference check.
			return table.select(cxt.getSymbolTable(), tableVar.getName(), cxt.getEventInfo(), columnsClause, whereClause, cxt.getSystemLogger());
		}
		else
		{
			// Any other expression used as the table, such as a nested call result, is rejected.
			throw new RDMAssertionException ("Invalid table reference");
		}
	}
}
