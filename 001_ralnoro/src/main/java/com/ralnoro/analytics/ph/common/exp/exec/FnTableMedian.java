/*
 * Computes a median-family value over one numeric table column. Argument 1 gives the table and
 * argument 2 the column name, which must pass validateColumn as FLOAT. The column is walked by a
 * TableValueTraverser and handed to FnMedian.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableMedian extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableMedian(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected double 
   getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // Validation comes before building the traverser, so a missing or non-FLOAT column is caught
      // before any values are read.
      validateColumn(table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
      // ValuesAreDouble.True makes the traverser supply doubles, matching the FLOAT check above.
      final TableValueTraverser traverser = 
            new TableValueTraverser(ValueTraverser.ValuesAreDouble.True, table, colName);
      // The node's base function type is forwarded, so FnMedian, not this class, decides which
      // variant to compute.
      return FnMedian.getDoubleValue(_fnType.getBaseType(), traverser);
   }
}
