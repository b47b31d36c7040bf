/*
 * Computes a mean/variance-family statistic over one numeric table column. Argument 1 gives the
 * table and argument 2 the column name, which must pass validateColumn as FLOAT. The column is
 * then walked by a TableValueTraverser and handed to the shared FnMeanVariance routine.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableMeanVariance extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableMeanVariance(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected double 
   getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // The FLOAT requirement is checked before any traversal, so a column that fails it is never
      // read.
      validateColumn(table, getArg(2).getText(), colName, ParseTreeType.FLOAT);
      // ValuesAreDouble.True has the traverser yield the column values as doubles.
      final TableValueTraverser traverser = 
            new TableValueTraverser(ValueTraverser.ValuesAreDouble.True, table, colName);
      // Passing this node's base function type lets one shared routine serve every function type
      // mapped to this class.
      return FnMeanVariance.getDoubleValue(_fnType.getBaseType(), traverser);
   }
}
