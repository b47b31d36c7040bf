/*
 * Represents a null literal that always translates to the text "null" and reports itself as
 * missing. The constructor accepts any compiled node because no value is read from it.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class LiteralNull extends DS2TranslationTree
{
   private static final String _val = "null";
   
   public LiteralNull(AbstractTreeFactory aFactory,CompiledTree inVal)
   {
      super(aFactory,inVal);
      setText(_val);
   }
   
   protected boolean isMissing()
   {
      return true;
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      return _val;
   }
}
