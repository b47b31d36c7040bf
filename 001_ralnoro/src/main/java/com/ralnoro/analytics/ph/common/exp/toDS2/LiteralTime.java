/*
 * Translates a time literal by stripping its source delimiters into a quoted string. exec emits
 * that string bare, while assignments wrap it in a tap_time constructor with the client time zone,
 * always using the "_NEW_" prefix.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class LiteralTime extends DS2TranslationTree
{
   private final String _val;

   public LiteralTime(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralTime inVal)
   {
      super(factory,inVal);
      // Get the original source text, trim the quotes and the qualifier
      _val = getStringLiteral(inVal.getText());
      setText(_val);
   }

   @Override
   public String exec(ParseTreeContext cxt)
   {
      return _val;
   }

   @Override
   public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
   {
      boolean useContext = true;
      String result;
      String[] ctorArgs;
      if (useContext)
      {
         ctorArgs = new String[] {_val, LiteralDate.getClientTimeZoneID()};
      }
      else
      {
         ctorArgs = new String[] {_val};
      }
      result = "_NEW_ " + DS2FormattedWriter.getMethodCall(null, "tap_time", ctorArgs);
      return new AssignmentRHSResult(result,false);
   }

   private String getStringLiteral(String inVal)
   {
      // Drops the first character and the last two, so "'v't" becomes "v" and then "'v'". The
      // input must be at least three characters long or the second substring throws.
      inVal = inVal.substring(1);
      inVal = inVal.substring(0, inVal.length()-2);
      inVal = "'" + inVal + "'";
      return inVal;
   }
   
}
