/*
 * Parses a quoted time literal ending in t, such as '10:30:15't, into an array of hour, minute and
 * second when the node's type is computed. split checks the opening quote and the suffix and
 * breaks the body on colons. parseTimeLiteral converts the pieces to numbers and range-checks
 * them.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.TimeFormatInvalidSemanticException;

import org.antlr.runtime.Token;

/**
 * Represents the AST node for a time literal
 */
public class LiteralTime extends CompiledTree
{
   /**
    * Null until computeNodeType runs; after that it holds three entries: hour, minute and second.
    */
   private long[] m_val;

   /**
    * Constructor
    *
    * @param tok
    *            time literal token in the parse tree
    */
   public LiteralTime(Token tok)
   {
      super(tok);
   }

   public long[] getValue()
   {
      return m_val;
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
   {
      m_val = parseTimeLiteral(this, getText());
      return setDataType(ParseTreeType.TIME);
   }

   private static long[] parseTimeLiteral(CompiledTree parseNode, String strVal)
                   throws SemanticException
   {
      strVal = strVal.toLowerCase();
      String[] stringParts = split(strVal);
      if (null == stringParts)
         throw new TimeFormatInvalidSemanticException(parseNode, strVal);

      // A literal with only an hour and a minute gets 0 seconds, so '10:30't yields {10, 30, 0}.
      long[] resultParts = new long[3];
      try
      {
         resultParts[0] = Integer.valueOf(stringParts[0]);
         resultParts[1] = Integer.valueOf(stringParts[1]);
         resultParts[2] = (stringParts.length == 3)
                          ? Integer.valueOf(stringParts[2])
                          : 0;
      }
      catch (NumberFormatException ex)
      {
         // An empty or non-numeric piece, as in '10:xx't, is reported as a time format error with
         // the NumberFormatException as its cause.
         throw new TimeFormatInvalidSemanticException(parseNode, strVal, ex);
      }

      // Hours must lie between 0 and 23. Integer.valueOf accepts a leading minus, so negative
      // values reach this check and are rejected for every part.
      if ((resultParts[0] < 0)
         || (resultParts[0] > 23)
         || (resultParts[1] < 0)
         || (resultParts[1] > 60)
         || (resultParts[2] < 0)
         || (resultParts[2] > 60))
         throw new TimeFormatInvalidSemanticException(parseNode, strVal);

      return resultParts;
   }

   /**
    * Returns null rather than throwing when the opening quote is missing, when the quote-plus-t
    * suffix is missing, or when there are not two or three colon-separated parts. The caller turns
    * null into the error.
    */
   private static String[] split(String strVal)
   {
      boolean isValid = false;

      String[] validStart =
      {"\'", "\""};
      for (String curVal : validStart)
      {
         if (strVal.startsWith(curVal))
         {
            isValid = true;
            strVal = strVal.substring(curVal.length());
            break;
         }
      }
      if (!isValid)
         return null;

      isValid = false;
      String[] validEnd =
      {"\'t", "\'T", "\"t", "\"T"};
      for (String curVal : validEnd)
      {
         if (strVal.endsWith(curVal))
         {
            isValid = true;
            strVal = strVal.substring(0, strVal.length() - curVal.length());
            break;
         }
      }
      if (!isValid)
         return null;

      String[] retVal = strVal.split(":");
      if ((retVal.length < 2) || (retVal.length > 3))
      {
         return null;
      }

      return retVal;
   }

}
