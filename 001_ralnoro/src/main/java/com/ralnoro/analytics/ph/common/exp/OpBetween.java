/*
 * Type-checks a BETWEEN test of a value against two bounds, all of which must be scalars. The
 * bounds are given the tested value's type as their expected type, and the result is BOOL.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.DataTypeNotSupportedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Represents a BETWEEN operator in the AST.
 */
public class OpBetween extends OpWithOptionalNot
{
   /**
    * Constructor
    *
    * @param tok
    *            BETWEEN operator token in the parse tree
    */
   public OpBetween(Token tok)
   {
      super(tok);
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
      throws SemanticException
   {
      CompiledTree lhs = getArg(1);
      ParseTreeType lhsType = lhs.getDataType();
      CompiledTree rhs = getArg(2);
      CompiledTree third = getArg(3);

      checkNumArgs(3);
      // Whichever argument is an array, the error is reported on the tested value.
      if (lhsType.isArray()
         || rhs.getDataType().isArray()
         || third.getDataType().isArray())
         throw new ScalarExpectedSemanticException(lhs);

      // BOOL and TABLE values are rejected; the comparison operator likewise allows only
      // equality-type tests on them.
      if (lhsType == ParseTreeType.BOOL || lhsType == ParseTreeType.TABLE)
      {
         throw new DataTypeNotSupportedSemanticException(lhs, lhsType);
      }
      else
      {
         rhs.setExpectedType(lhsType);
         third.setExpectedType(lhsType);
         return setDataType(ParseTreeType.BOOL);
      }
   }
}
