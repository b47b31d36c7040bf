package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class LiteralString extends DS2TranslationTree
{
   private final String _sasdsValue;
   private final String _ds2Value;
   
   public LiteralString(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralString inVal)
   {
      super(factory,inVal);
      // take the value and escape its single quotes
      _sasdsValue = inVal.getValue();
      _ds2Value = generateStringLiteral(_sasdsValue);
      setText(_ds2Value);
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      return _ds2Value;
   }
   
   public String getSASDSValue()
   {
      return _sasdsValue;
   }

   /**
    * For example, it's becomes 'it''s'. An empty value becomes ''.
    */
   private static String generateStringLiteral(String arg)
   {
      // Double every single quote and wrap the result in single quotes.
      arg = arg.replaceAll("'", "''");
      arg = "'" + arg + "'";
      return arg;
   }
}
