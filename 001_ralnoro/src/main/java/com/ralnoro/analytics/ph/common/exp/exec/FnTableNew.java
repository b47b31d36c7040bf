/*
 * Produces a new RTDMTable built with its no-argument constructor each time the call is evaluated.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableNew extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableNew(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected RTDMTable 
   getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      // Neither the context nor any argument is read. Each evaluation returns a distinct instance,
      // so two evaluations never share one table.
      return new RTDMTable();
   }
}
