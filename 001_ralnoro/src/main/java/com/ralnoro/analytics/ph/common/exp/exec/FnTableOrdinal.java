/*
 * Returns the value at a given ordinal position of one numeric table column. Argument 1 gives the
 * table, argument 2 the column name and argument 3 the position. The column must pass
 * validateColumn as FLOAT before a TableValueTraverser feeds it to FnOrdinal.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableOrdinal extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableOrdinal(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected double 
   getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // The position is evaluated before the column is validated, so this expression runs even
      // when the column name is then rejected.
      final long ordinal = getArg(3).getLongValue(cxt);
      validateColumn(table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
      // ValuesAreDouble.True has the traverser supply doubles, matching the FLOAT check.
      final TableValueTraverser traverser = 
            new TableValueTraverser(ValueTraverser.ValuesAreDouble.True, table, colName);
      // The (int) cast keeps only the low 32 bits of the long. For example, 4294967297 becomes 1
      // before FnOrdinal sees it.
      return FnOrdinal.getDoubleValue((int)ordinal, _fnType.getBaseType(), traverser);
   }
}
