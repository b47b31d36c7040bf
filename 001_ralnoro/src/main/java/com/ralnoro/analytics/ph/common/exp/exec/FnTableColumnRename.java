/*
 * Renames a table column. Argument 1 gives the table, argument 2 the current name and argument 3
 * the new name, and only the current name is validated before columnRename is called.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableColumnRename extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnRename(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      final String newColName = getArg(3).getStringValue(cxt);
      // Only the old name goes through validateColumnName; newColName reaches columnRename with no
      // check made in this method.
      validateColumnName(table,  getArg(2).getText(), colName);
      table.columnRename(colName, newColName);
   }
}
