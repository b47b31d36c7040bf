/*
 * Joins the translations of two operands with the operator mapped from this node's own type code.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

/**
 * Handles both "&&" and "||"
 */
public class OpBooleanAndOr extends DS2TranslationTree
{
   public OpBooleanAndOr(AbstractTreeFactory factory,CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   public String exec(ParseTreeContext cxt)
   {
      String lhs = getArg(1).exec(cxt);
      String rhs = getArg(2).exec(cxt);
      int op = getType();
      String strOp = OperatorMapping.getMapping(op);
      // The surrounding parentheses keep nested chains grouped as in the parse tree, so operands a
      // and b give a parenthesized "a op b".
      return DS2FormattedWriter.asTokens(new String[] {"(",lhs,strOp,rhs,")"});
   }
}
