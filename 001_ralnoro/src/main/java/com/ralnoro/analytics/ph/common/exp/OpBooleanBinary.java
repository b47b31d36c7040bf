/*
 * Type-checks a two-operand comparison, whose result is BOOL whenever no error is thrown. It
 * rejects a comparison whose left operand is itself a comparison. A null literal on either side is
 * allowed only with the two operator types in isEqOp. Otherwise one shared type is chosen for both
 * operands, and arrays and non-equality comparisons of booleans or tables are rejected.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.BinaryOpTypesIncompatibleSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ChainedComparisonInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.NullComparisonSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Represents a binary comparison operator in the AST.
 */
public class OpBooleanBinary extends CompiledTree
{
   /**
    * Constructor
    *
    * @param tok
    *            comparison operator token in the parse tree
    */
   public OpBooleanBinary(Token tok)
   {
      super(tok);
   }

   @Override
   protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
      throws SemanticException
   {
      checkNumArgs(2);

      int op = getType();
      CompiledTree lhs = getArg(1);
      CompiledTree rhs = getArg(2);

      // Only a comparison on the left paired with a non-comparison on the right counts as chained;
      // a comparison on each side passes this check.
      boolean isChainedComparison = isCmpOp(lhs) && (!isCmpOp(rhs));
      if (isChainedComparison)
      {
         // Chained comparisons are not allowed
         throw new ChainedComparisonInvalidSemanticException(this);
      }
      else
      {
         // The type is set before the checks, so getDataType at the end returns BOOL on every path
         // that does not throw.
         setDataType(ParseTreeType.BOOL);
         ParseTreeType lhsType = lhs.getDataType();
         ParseTreeType rhsType = rhs.getDataType();
         // token types of the equality and inequality operators
         final boolean isEqOp = (op == 24)
                          || (op == 41);

         // With a null literal on either side, no expected type is pushed to the operands.
         if ((lhs instanceof LiteralNull) || (rhs instanceof LiteralNull))
         {
            // only equality comparisons with null are allowed
            if (!isEqOp)
            {
               throw new NullComparisonSemanticException(this);
            }
         }
         else
         {
            // Find most sensitive type, and tell both sides what it is
            ParseTreeType expectedType;
            // Float outranks int, int outranks boolean, and the left side wins ties. For example,
            // an INT left and a FLOAT right both get the FLOAT type as their expected type, while
            // two types that are neither numeric nor boolean take the left type.
            if (lhsType.isFloat())
               expectedType = lhsType;
            else if (rhsType.isFloat())
               expectedType = rhsType;
            else if (lhsType.isInt())
               expectedType = lhsType;
            else if (rhsType.isInt())
               expectedType = rhsType;
            else if (lhsType.isBoolean())
               expectedType = lhsType;
            else if (rhsType.isBoolean())
               expectedType = rhsType;
            else
               expectedType = lhsType;
            rhs.setExpectedType(expectedType);
            lhs.setExpectedType(expectedType);

            // Arrays are rejected only after the expected types are set, and the error is reported
            // on the left operand.
            if (lhsType.isArray() || rhsType.isArray())
               throw new BinaryOpTypesIncompatibleSemanticException(lhs, lhsType, rhsType);

            if (lhs.getExpectedType() == ParseTreeType.BOOL
                && rhs.getExpectedType() == ParseTreeType.BOOL
                && !isEqOp)
            {
               // Booleans not comparable with non-equality
               throw new BinaryOpTypesIncompatibleSemanticException(this, lhsType,
                                                                    rhsType);
            }

            if (lhs.getExpectedType() == ParseTreeType.TABLE
                && rhs.getExpectedType() == ParseTreeType.TABLE
                && !isEqOp)
            {
               // table not comparable with non-equality
               throw new BinaryOpTypesIncompatibleSemanticException(this, lhsType,
                                                                    rhsType);
            }
         }
         return getDataType();
      }
   }

   // token types of the comparison operators
   private static boolean isCmpOp(CompiledTree node)
   {
      // True when the node's token type is one of the six listed, a set that includes both token
      // types tested in isEqOp.
      int op = node.getType();
      return (op == 28)
          || (op == 40)
          || (op == 24)
          || (op == 36)
          || (op == 27)
          || (op == 41);
   }
}
