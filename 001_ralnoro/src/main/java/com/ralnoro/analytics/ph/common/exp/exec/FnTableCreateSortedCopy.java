/*
 * Returns a sorted copy of a table. Argument 1 gives the source table and argument 2 a text clause
 * that is handed to sort unchanged. The sort is applied to a new RTDMTable built from the source,
 * not to the source instance.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableCreateSortedCopy extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableCreateSortedCopy(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected RTDMTable
   getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable inTable = getArg(1).getTableValue(cxt);
      final String byClause = getArg(2).getStringValue(cxt);
      // A new instance is built so that sort, which acts on the object it is called on, is not
      // called on inTable.
      final RTDMTable outTable = new RTDMTable(inTable);
      outTable.sort(byClause);
      return outTable;
   }
}
