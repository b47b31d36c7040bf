/*
 * Passes a floating-point literal through unchanged: the source text of the parsed node is stored
 * and exec emits it exactly as written.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class LiteralFloat extends DS2TranslationTree
{
   private final String _val;

   public LiteralFloat(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralFloat inVal)
   {
      super(factory,inVal);
      _val = inVal.getText();
      setText(_val);
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      return _val;
   }

}
