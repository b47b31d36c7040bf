/*
 * Holds a string literal with its delimiters removed and doubled delimiters collapsed, decoded
 * once in the constructor. Further string tokens may hang below the node as children. getValue
 * joins this node's text with theirs, and parentFirstErrorCheck logs a deprecation warning when
 * such children exist.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.text.MessageFormat;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.apache.logging.log4j.Logger;

/**
 * Represents the AST node for a string literal
 */
public class LiteralString extends CompiledTree
{
   private final String m_val;

   /**
    * Constructor
    *
    * @param tok string literal token in the parse tree
    */
   public LiteralString(Token tok) throws RecognitionException
   {
      super(tok);
      m_val = undelimit(tok.getText());
   }

   /**
    * Takes the first character as the delimiter and drops it together with the last character.
    * Inside, two delimiters in a row become one, so the raw token 'it''s' yields it's.
    */
   private String undelimit(String rawVal)
   {
      StringBuilder finalVal = new StringBuilder();

      char delimiter = rawVal.charAt(0);
      boolean inEscape = false;
      for (int ndx = 1; ndx < rawVal.length()-1; ndx++)
      {
         char curChar = rawVal.charAt(ndx);
         if (curChar == delimiter)
         {
            if (!inEscape)
               inEscape = true;
            else
            {
               finalVal.append(curChar);
               inEscape = false;
            }
         }
         else
            finalVal.append(curChar);
      }

      // Inner text that ends on an unpaired delimiter leaves the escape open and is rejected; for
      // example, the raw token 'x'' has inner text x'.
      if (inEscape)
         throw new RTDMException(MessageFormat.format(
                              RB.getStringResource(
                                 "InvalidStringEscapeSequenceException.fmt.txt"),
                              rawVal));

      return finalVal.toString();
   }

   @Override
   protected void parentFirstErrorCheck(ParseTreeCompileContext cxt)
      throws SemanticException
   {
      // This only logs a warning; compilation goes on with the concatenated value.
      if (getChildCount() != 0)
      {
         String msg = "Line " + getLine() + ", column "
               + getCharPositionInLine() + ", token \"" + getText()
               + "\": multi-token string concatenation is deprecated "
               + "and will be remove entirely in a future release.";
         Logger logger = RTDMCompiler.getLogger();
         logger.warn(msg);
      }
   }

   public String getValue()
   {
      StringBuilder retVal = new StringBuilder();
      retVal.append(m_val);
      // Children are cast to LiteralString, and their decoded values are appended in child order.
      for (CompiledTree curNode : getChildren())
      {
         LiteralString curString = (LiteralString) curNode;
         retVal.append(curString.m_val);
      }
      return retVal.toString();
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
   {
      return setDataType(ParseTreeType.STRING);
   }
}
