package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Encapsulation of FnTableSelectN method for compiled tree
 *
 */
public class FnTableSelectN extends FunctionCallBuiltinTable 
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
	public FnTableSelectN (AbstractTreeFactory factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return RTDMTable value of select method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the RTDMTable of the select N operation
	 * @throws		EvaluationException
	 */
	@Override
	protected RTDMTable getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException 
	{
		RTDMTable table = getArg(1).getTableValue(cxt);
		long nSelect = getArg(2).getLongValue(cxt);
		// One class serves both the top-N and the bottom-N functions. The function type chosen at
		// compile time selects which one runs.
		if (_fnType == FunctionType.TABLESELECTTOPN)
		{
			return table.selectTopN(nSelect);
		}
		else if (_fnType == FunctionType.TABLESELECTBOTTOMN)
		{
			return table.selectBottomN(nSelect);
		}
		else
		{
			// Reached only if this class is built for a function type other than these two.
			throw new RDMAssertionException ("Invalid operation");
		}
	}
}
