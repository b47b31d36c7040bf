/*
 * Turns an encoded string into a table. Argument 1 gives the text, and
 * DS2ObjectEncoding.decodeTableStr does the parsing.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2ObjectEncoding;

public class FnTableDecode extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableDecode(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected RTDMTable 
   getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final String encodedValue = getArg(1).getStringValue(cxt);
      // Whatever decodeTableStr returns or throws for malformed text is passed straight to the
      // caller; no checks are made here.
      return DS2ObjectEncoding.decodeTableStr(encodedValue);
   }
}
