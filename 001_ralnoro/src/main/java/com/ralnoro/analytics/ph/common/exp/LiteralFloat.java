/*
 * Holds a floating-point literal, parsed once in the constructor with Double.parseDouble, and
 * reports its type as FLOAT.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RTDMException;

import java.text.MessageFormat;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Represents the AST node for a floating point literal
 */
public class LiteralFloat extends CompiledTree
{
   private final double m_val;

   /**
    * Constructor
    *
    * @param tok floating point literal token in the parse tree
    */
   public LiteralFloat(Token tok) throws RecognitionException
   {
      super(tok);
      try
      {
         m_val = Double.parseDouble(tok.getText());
         // Values too large for a double parse to infinity (for example 1e400) and are rejected
         // here; very small values such as 1e-400 parse to 0.0 and are kept.
         if(Double.isInfinite(m_val))
         {
            throw new RTDMException(MessageFormat.format(
                                    RB.getStringResource(
                                    "LiteralFloatOutOfRangeException.fmt.txt")
                                    , tok));
         }
      }
      catch (NumberFormatException ex)
      {
         // Text that Double.parseDouble cannot read is reported as an RTDMException carrying the
         // parser's message.
         throw new RTDMException(MessageFormat.format(
                                 RB.getStringResource(
                                 "LiteralFloatException.fmt.txt"),
                                 ex.getMessage()));
      }
   }

   public double getValue()
   {
      return m_val;
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
   {
      return setDataType(ParseTreeType.FLOAT);
   }
}
