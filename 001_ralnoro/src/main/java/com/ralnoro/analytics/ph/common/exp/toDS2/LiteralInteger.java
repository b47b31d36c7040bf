/*
 * Translates an integer literal by upper-casing its text and rewriting a 0x prefix into the quoted
 * hexadecimal form.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class LiteralInteger extends DS2TranslationTree
{
   private final String _val;
   
   public LiteralInteger(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralInteger inVal)
   {
      super(factory,inVal);
      _val = translateRawLiteral(inVal.getText());
      setText(_val);
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      return _val;
   }
   
   private String translateRawLiteral(String val)
   {
      val = val.toUpperCase();
      // Example: "0x1f" becomes "0X1F" and then "X'1F'"; decimal text passes through unchanged
      // apart from case.
      if (val.startsWith("0X"))
      {
         val = "X'" + val.substring(2) + "'";
      }
      return val;
   }
}
