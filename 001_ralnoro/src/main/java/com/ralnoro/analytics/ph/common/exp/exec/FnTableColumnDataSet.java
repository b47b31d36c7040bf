/*
 * Replaces the data of one table column with a list. Argument 1 gives the table, argument 2 the
 * column name and argument 3 the new values, and the name is validated before columnDataSet runs.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

public class FnTableColumnDataSet extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnDataSet(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      final List<Object> colData = getArg(3).getArrayValue(cxt);
      // All three arguments are evaluated first, so the list expression in argument 3 runs even
      // when the column name is then rejected.
      validateColumnName(table,  getArg(2).getText(), colName);
      table.columnDataSet(colName, colData);
   }
}
