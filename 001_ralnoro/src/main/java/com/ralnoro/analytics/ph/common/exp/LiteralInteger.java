package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RTDMException;

import java.text.MessageFormat;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Represents the AST node for an integer literal
 */
public class LiteralInteger extends CompiledTree
{
   private final long m_val;

   /**
    * Constructor
    *
    * @param tok integer literal token in the parse tree
    */
   public LiteralInteger(Token tok) throws RecognitionException
   {
      super(tok);
      try
      {
         // Digits are decimal (010 is ten). Values outside the long range throw
         // NumberFormatException.
         m_val = Long.parseLong(tok.getText());
      }
      catch (NumberFormatException ex)
      {
         throw new RTDMException(MessageFormat.format(
                                 RB.getStringResource(
                                  "LiteralIntegerException.fmt.txt"),
                                  ex.getMessage()));
      }
   }

   public long getValue()
   {
      return m_val;
   }

   @Override
   public ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
   {
      return setDataType(ParseTreeType.INT);
   }
}
