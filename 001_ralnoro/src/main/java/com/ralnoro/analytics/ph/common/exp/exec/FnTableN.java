/*
 * Counts values in a table column and returns a long. Argument 1 gives the table and argument 2
 * the column name. The column is validated with ParseTreeType.ANY, so columns of any type qualify,
 * and then walked by a TableValueTraverser handed to FnN.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableN extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableN(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected long
   getLongValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final String colName = getArg(2).getStringValue(cxt);
      // ANY is used here, unlike the FLOAT used by the numeric statistics, because counting does
      // not need numeric values.
      validateColumn(table, getArg(2).getText(), colName, ParseTreeType.ANY);
      // ValuesAreDouble.False leaves values unconverted, which lets non-numeric columns be walked.
      final TableValueTraverser traverser = 
            new TableValueTraverser(ValueTraverser.ValuesAreDouble.False, table, colName);
      // The base function type is forwarded, so FnN picks the counting variant.
      return FnN.getLongValue(_fnType.getBaseType(), traverser);
   }
}
