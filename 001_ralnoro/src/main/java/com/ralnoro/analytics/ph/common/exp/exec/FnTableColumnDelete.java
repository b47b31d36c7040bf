/*
 * Removes one named column from a table. Argument 1 gives the table and argument 2 the column
 * name, which passes through validateColumnName before columnDelete is called.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableColumnDelete extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnDelete(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // The argument's source text is passed alongside the evaluated name, so the check has both
      // the expression as written and its value.
      validateColumnName(table, getArg(2).getText(), colName);
      table.columnDelete(colName);
   }
}
