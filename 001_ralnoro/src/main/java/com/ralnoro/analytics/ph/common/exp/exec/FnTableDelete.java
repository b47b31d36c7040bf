/*
 * Deletes rows from a table that match a where clause. Argument 1 must be an assignable reference
 * to a table variable, and argument 2 gives the clause text. The variable's name, the symbol
 * table, event info and the system logger all go to RTDMTable.delete alongside the clause.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableDelete extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableDelete(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final ExecutableTree left = getArg(1);
      final RTDMTable table = left.getTableValue(cxt);
      final String whereClause = getArg(2).getStringValue(cxt);
      // delete needs the variable's name from the symbol table, which only an LValue can supply.
      // Any other expression as argument 1 throws. Both arguments are evaluated before this check,
      // so their evaluation happens even on that path.
      if (left instanceof LValue)
      {
         final ConstVariableInterface tableVar = ((LValue)left).getVariable(cxt.getSymbolTable());
         table.delete(cxt.getSymbolTable(), tableVar.getName(), 
               cxt.getEventInfo(), whereClause, cxt.getSystemLogger());
      }
      else
      {
         throw new RDMAssertionException("Invalid table reference");
      }
   }
}
