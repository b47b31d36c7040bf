/*
 * Translates a date or datetime literal into a constructor call for a tap_datetime object. The
 * constructor turns the source text into a quoted, upper-cased string. Every exec path passes that
 * string through _exec, which adds the client time-zone lookup when the inherited
 * _contextAvailable flag is set. Callers differ only in the allocation prefix: global targets and
 * the expected-type path use the "[_GBC]" form.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class LiteralDate extends DS2TranslationTree
{
   private String _val;

   public LiteralDate(AbstractTreeFactory factory,com.ralnoro.analytics.ph.common.exp.LiteralDate inVal)
   {
      super(factory,inVal);
      // Get the original source text, trim the quotes and the qualifier
      _val = getStringLiteral(inVal.getText());
      setText(_val);
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      // _createGlobalDatetimes is inherited state that selects the global allocation form when no
      // assignment target is known.
      return _exec(_createGlobalDatetimes ? "_NEW_ [_GBC]" : "_NEW_");
   }

   @Override
   public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
   {
      String newCall;
      if (lhs.isGlobal())
      {
         newCall = "_NEW_ [_GBC]";
      }
      else
      {
         newCall = "_NEW_";
      }
      return new AssignmentRHSResult(_exec(newCall),false);
   }

   @Override
   public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, ParseTreeType expectedType)
   {
      // An expected type gives no target to inspect, so the global form is always used here.
      return new AssignmentRHSResult(_exec("_NEW_ [_GBC]"),false);
   }

   private String _exec(String newCall)
   {
      String result;
      String[] ctorArgs;
      if (_contextAvailable)
      {
         ctorArgs = new String[] {_val, getClientTimeZoneID()};
      }
      else
      {
         ctorArgs = new String[] {_val};
      }
      result = newCall + " " + DS2FormattedWriter.getMethodCall(null, "tap_datetime", ctorArgs);
      return result;
   }

   private String getStringLiteral(String inVal)
   {
      String retVal = inVal.toUpperCase();
      // Example: "'abc'dt" becomes "'ABC'DT", then "ABC'DT" here, then "ABC" once the 3-character
      // suffix is cut, and "'ABC'" at the end.
      retVal = retVal.substring(1);
      int trailingLength;
      if (retVal.endsWith("'DT") || retVal.endsWith("\"DT"))
      {
         trailingLength = 3;
      }
      else if (retVal.endsWith("'D") || retVal.endsWith("\"D"))
      {
         trailingLength = 2;
      }
      else
      {
         throw new RDMAssertionException("Invalid DateTime literal: " + inVal);
      }
      retVal = retVal.substring(0, retVal.length() - trailingLength);
      retVal = "'" + retVal + "'";
      return retVal;
   }
   
   protected static String getClientTimeZoneID()
   {
      return DS2FormattedWriter.getMethodCall("_context", "getClientTimeZoneID");
   }

}
