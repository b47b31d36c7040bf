package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.Token;

/**
 * Represents the AST node for a null literal
 */
public class LiteralNull extends CompiledTree
{
   /**
    * Constructor
    *
    * @param tok
    *            null literal token in the parse tree
    */
   public LiteralNull(Token tok)
   {
      super(tok);
   }

   /**
    * A null literal may always be null.
    *
    * @return true
    */
   @Override
   public boolean typeMayBeNull()
   {
      // Overrides the inherited answer so a null literal is always treated as possibly null.
      return true;
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
   {
      return setDataType(ParseTreeType.NULL);
   }
}
