package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Represents a boolean NOT operator in the AST.
 */
public class OpBooleanNot extends CompiledTree
{
   /**
    * Constructor
    *
    * @param tok
    *             NOT operator token in the parse tree
    */
   public OpBooleanNot(Token tok)
   {
      super(tok);
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
      throws SemanticException
   {
      // The single operand is coerced to BOOL. The argument count is not checked here.
      getArg(1).setExpectedType(ParseTreeType.BOOL);
      return setDataType(ParseTreeType.BOOL);
   }
}
