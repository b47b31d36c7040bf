/*
 * Translates a boolean literal into numeric text: true becomes "1" and false becomes "0". The
 * value is fixed at construction, so exec ignores its context.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class LiteralBoolean extends DS2TranslationTree
{
   private final boolean _val;

   public LiteralBoolean(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralBoolean inVal)
   {
      super(factory,inVal);
      _val = inVal.getValue();
   }
   @Override
   public String exec(ParseTreeContext cxt)
   {
      return (_val ? "1" : "0");
   }

}
