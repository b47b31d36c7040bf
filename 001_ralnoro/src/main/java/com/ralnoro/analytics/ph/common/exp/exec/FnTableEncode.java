/*
 * Encodes a table as a string with DS2ObjectEncoding.encodeTableStr, which takes a Variable rather
 * than a bare table. When argument 1 is a reference identifier, the referenced variable itself is
 * encoded. Otherwise the evaluated table is wrapped in a temporary TABLE variable first.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2ObjectEncoding;

public class FnTableEncode extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableEncode(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected String
   getStringValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final ExecutableTree tblArg = getArg(1);
      // A plain variable reference is encoded through its own Variable object, so the encoder sees
      // that variable rather than a wrapper.
      if (tblArg instanceof ReferenceIdentifier)
      {
         final ReferenceIdentifier id = (ReferenceIdentifier)tblArg;
         final Variable var = id.getMutableVariable(cxt.getSymbolTable());
         return DS2ObjectEncoding.encodeTableStr(var);
      }
      else
      {
         // For any other expression, only the computed table is available, so argument 1 is
         // evaluated here.
         RTDMTable tbl = getArg(1).getTableValue(cxt);
         // a table without columns is encoded as a null table
         if (0 == tbl.getColumns().size())
         {
            tbl = null;
         }
         // The wrapper's name is fixed as "temp", and its value may be null after the zero-column
         // check above.
         final Variable var = new Variable("temp", DataTypes.TABLE, false, tbl);
         return DS2ObjectEncoding.encodeTableStr(var);
      }
   }
}
