package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Executable function call to support table:union(out_table, lhs_table, rhs_table, ['ALL'], [order_by_clause])
 */
public class FnTableUnion extends FunctionCallBuiltinTable 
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
	public FnTableUnion (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super (factory, inVal);
	}
	
	/**
	 * Return RTDMTable value of union method
	 * 
	 * @param		cxt   The context in which this is executed
	 * @return		the RTDMTable of the union method
	 * @throws		EvaluationException
	 */
	@Override
	protected RTDMTable getTableValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		boolean eliminateDuplicates = true;
		String  orderByClause = null;
		RTDMTable destTable = getArg(1).getTableValue(cxt);
		RTDMTable lhsTable = getArg(2).getTableValue(cxt);
		RTDMTable rhsTable = getArg(3).getTableValue(cxt);
		// Arguments 4 and 5 are optional and may come in either order. An argument equal to 'ALL'
		// in any case keeps duplicates. Any other value is taken as the order-by clause. If both
		// are clauses, the second one wins.
		int argNum = 4;	// The next argument to process
		ExecutableTree arg = getOptionalArg (argNum);
		if (null != arg)
		{
			argNum++;
			String  argVal = arg.getStringValue(cxt);
			if (argVal.equalsIgnoreCase ("ALL"))
			{	// 'ALL' 
				eliminateDuplicates = false;
			}
			else
			{	// assumed to be the order-by clause
				orderByClause = argVal;
			}
			arg = getOptionalArg (argNum);  // Look for additional args
			if (null != arg)
			{
				argNum++;
				argVal = arg.getStringValue(cxt);
				if (argVal.equalsIgnoreCase ("ALL"))
				{	// 'ALL' 
					eliminateDuplicates = false;
				}
				else
				{	// assumed to be the order-by clause
					orderByClause = argVal;
				}
			}
		}
		
		// Argument 1 receives the union of arguments 2 and 3, which is why the destination table
		// is the one returned.
		lhsTable.union (destTable, rhsTable, eliminateDuplicates);
		if (null != orderByClause)
		{
			// Sorting happens only after the union is complete, so the order covers the combined
			// rows.
			destTable.sort(orderByClause);
		}
		return destTable;
	}
	
	/**
	 * Used as a statement, the union is still performed for its effect on the destination table,
	 * and the returned table is discarded.
	 */
	@Override
	protected void getVoidValue (final ParseTreeExecutionContext cxt) throws EvaluationException	
	{
		getTableValue (cxt);
	}
}
