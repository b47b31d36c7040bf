/*
 * Returns the data type of one table column as text. Argument 1 gives the table and argument 2 the
 * column name, which is validated before columnGet fetches the column definition.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableColumnGetType extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnGetType(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected String 
   getStringValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      validateColumnName(table, getArg(2).getText(), colName);
      // columnGet runs only after validation has passed for this name. The result is the toString
      // of the column's DataTypes value.
      final RTDMTable.Column colDef = table.columnGet(colName);
      return colDef.getType().toString();
   }
}
