/*
 * Deletes a count of rows from either the top or the bottom of a table. Argument 1 gives the table
 * and argument 2 the count. The function type set on this node picks the end, so one class serves
 * both built-ins.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableDeleteN extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableDeleteN(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final long nSelect = getArg(2).getLongValue(cxt);
      // For example, a TABLEDELETETOPN call with count 3 calls deleteTopN(3), and
      // TABLEDELETEBOTTOMN calls deleteBottomN(3). Any other function type mapped here throws. The
      // count goes through as a long with no range check in this method.
      if (_fnType == FunctionType.TABLEDELETETOPN)
      {
         table.deleteTopN(nSelect);
      }
      else if (_fnType == FunctionType.TABLEDELETEBOTTOMN)
      {
         table.deleteBottomN(nSelect);
      }
      else
      {
         throw new RDMAssertionException("Invalid operation");
      }
   }
}
