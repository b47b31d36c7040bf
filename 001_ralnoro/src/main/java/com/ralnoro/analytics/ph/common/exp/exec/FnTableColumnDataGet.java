/*
 * Evaluates a built-in that returns one column of a table as a list. Argument 1 gives the table
 * and argument 2 the column name, which goes through validateColumnName before the column data is
 * fetched. The instance override hands the work to a static helper that takes the node explicitly.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

public class FnTableColumnDataGet extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnDataGet(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected List<Object>
   getArrayValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      return getArrayValue(this, cxt);
   }
   
   /**
    * The node is a parameter, so any FunctionCallBuiltin with the same argument layout (table
    * first, column name second) can share these steps.
    */
   protected static List<Object>
   getArrayValue(final FunctionCallBuiltin node, final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = node.getArg(1).getTableValue(cxt);
      final String colName = node.getArg(2).getStringValue(cxt);
      validateColumnName(table, node.getArg(2).getText(), colName);
      // The list returned here is whatever columnDataGetReference hands back; nothing is copied in
      // this method.
      return table.columnDataGetReference(colName);
   }
}
