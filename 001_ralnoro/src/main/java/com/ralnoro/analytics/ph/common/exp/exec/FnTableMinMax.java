/*
 * Computes a min/max-family value over one numeric table column. Argument 1 gives the table and
 * argument 2 the column name, which must pass validateColumn as FLOAT. A TableValueTraverser then
 * walks the column and passes its values to FnMinMax.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableMinMax extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableMinMax(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected double 
   getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // Validation comes first, so a bad name or type is reported before traversal begins.
      validateColumn(table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
      // ValuesAreDouble.True has the traverser supply column values as doubles.
      final TableValueTraverser traverser = 
            new TableValueTraverser(ValueTraverser.ValuesAreDouble.True, table, colName);
      // The base function type picks the variant inside FnMinMax, so one class covers every
      // function type mapped here.
      return FnMinMax.getDoubleValue(_fnType.getBaseType(), traverser);
   }
}
