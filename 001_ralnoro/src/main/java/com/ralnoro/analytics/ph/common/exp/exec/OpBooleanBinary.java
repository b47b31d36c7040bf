/*
 * Evaluates comparison nodes and provides the shared compare routine that OpBetween and OpIn also
 * call. Both operands are evaluated first, allowing null. A non-null pair is compared by a routine
 * chosen from the left operand's expected type, and each routine yields a sign that cmpComparator
 * maps to the operator's result. A null operand is accepted only for equality and inequality, and
 * then only when both sides are LValue nodes and the context allows it, or when either side is
 * missing.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Calendar;

public class OpBooleanBinary extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpBooleanBinary(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ExecutableTree lhs = getArg(1);
        ExecutableTree rhs = getArg(2);
        int op = this.getType();
        return compare(op, lhs, rhs, cxt);
    }

    protected static boolean compare(int op, ExecutableTree lhs, ExecutableTree rhs, ParseTreeExecutionContext cxt) {
        // Both sides are evaluated before any type or null check, so errors from either operand
        // surface here.
        Object lhsValue = execAndAllowNull(lhs, cxt);
        Object rhsValue = execAndAllowNull(rhs, cxt);
        if ((lhsValue != null) && (rhsValue != null)) {
            // Only the left operand's expected type picks the comparison. The right value is cast
            // to the same Java type, so mismatched operands fail with ClassCastException.
            ParseTreeType lhsType = lhs.getExpectedType();
            if (lhsType.equals(ParseTreeType.DATE)) {
                return cmpDate(op, lhs, (Calendar)lhsValue, rhs, (Calendar)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.TIME)) {
                return cmp(op, (TimeValue)lhsValue, (TimeValue)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.STRING)) {
                return cmp(op, (String)lhsValue, (String)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.BOOL)) {
                return cmp(op, (Boolean)lhsValue, (Boolean)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.INT) || lhsType.equals(ParseTreeType.BOOL)) {
                return cmp(op, (Long)lhsValue, (Long)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.FLOAT)) {
                return cmp(op, (Double)lhsValue, (Double)rhsValue);
            }else
            if (lhsType.equals(ParseTreeType.TABLE)) {
                return cmp(op, (RTDMTable)lhsValue, (RTDMTable)rhsValue);
            }else{
                throw new RDMAssertionException("Invalid data type");
            }
        }else{
            // The node reported in errors is the left one when it is null, otherwise the right.
            ExecutableTree nullNode = (null == lhsValue) ? lhs : rhs;
            // Only equality (24) and inequality (41) may involve a null value
            if ((24 != op) && (41 != op)) {
                throw new NullValueEvaluationException(nullNode.getText());
            }else
            if ((lhs instanceof LValue) && (rhs instanceof LValue)) {
                // Two LValue operands may compare null only when the context flag allows it;
                // missing checks are not consulted in this branch.
                if (!cxt.getAllowNullValuedVariableEqualityComparison()) {
                    throw new NullValueEvaluationException(nullNode.getText());
                }else{
                    // Perform a Null punning comparison
                }
            }else
            if (lhs.isMissing(cxt) || rhs.isMissing(cxt)) {
                // Perform a Null punning comparison
            }else{
                throw new NullValueEvaluationException(nullNode.getText());
            }
            // With both sides null, equality is true and inequality false. With one side null, as
            // in x = 5 where x is missing, equality is false and inequality true.
            if ((null == lhsValue) && (null == rhsValue)) {
                return 24 == op;
            }
            return 41 == op;
        }
    }

    protected static boolean cmpDate(int op, ExecutableTree lhs, Calendar lhsValue, ExecutableTree rhs, Calendar rhsValue) {
        // DateTimeNodeComparator receives the nodes as well as the values, and returns the sign
        // that is passed on to cmpComparator.
        return cmpComparator(op, DateTimeNodeComparator.cmpDate(lhs, lhsValue, rhs, rhsValue));
    }

    private static boolean cmp(int op, Boolean lhs, Boolean rhs) {
        // Booleans support only equality and inequality; ordering operators fail.
        if (op == 24) {
            return lhs.equals(rhs);
        }else
        if (op == 41) {
            return ! lhs.equals(rhs);
        }else{
            throw new RDMAssertionException("Invalid Boolean comparison operation");
        }
    }

    private static boolean cmp(int op, TimeValue lhs, TimeValue rhs) {
        return cmpComparator(op, lhs.compareTo(rhs));
    }

    private static boolean cmp(int op, Long lhs, Long rhs) {
        return cmpComparator(op, lhs.compareTo(rhs));
    }

    private static boolean cmp(int op, Double lhs, Double rhs) {
        // Values that DoubleMath.equals reports as equal count as 0 even if the raw doubles
        // differ. Otherwise the sign comes from a plain < test, and every other pair maps to 1.
        boolean isEqual = DoubleMath.equals(lhs,rhs);
        int comparisonValue;
        if (isEqual) {
            comparisonValue = 0;
        }else
        if (lhs < rhs) {
            comparisonValue = -1;
        }else
        {
            comparisonValue = 1;
        }
        return cmpComparator(op, comparisonValue);
    }

    private static boolean cmp(int op, String lhs, String rhs) {
        // Strings order by String.compareTo, which compares UTF-16 code units and is case
        // sensitive.
        return cmpComparator(op, lhs.compareTo(rhs));
    }

    private static boolean cmp(int op, RTDMTable lhs, RTDMTable rhs) {
        // Tables, like booleans, allow only equality and inequality, decided by RTDMTable.equals.
        if (op == 24) {
            return lhs.equals(rhs);
        }else
        if (op == 41) {
            return ! lhs.equals(rhs);
        }else{
            throw new RDMAssertionException("Invalid Table comparison operation");
        }
    }

    /**
     * Return a boolean value representing the result of
     * op(a,b) where op is EQ, NE, LT, ...
     * @param op the comparison operator
     * @param val the result of comparing a with b
     * @return the result of the comparison
     */
    private static boolean cmpComparator(int op, int val) {
         // For example, op 36 (LE) with val -1 returns true, and op 28 (GT) with val 0 returns
         // false; any other code fails.
         if (op == 28) return val > 0;   // GT
        else
        if (op == 40) return val < 0;    // LT
        else
        if (op == 24) return val == 0;   // EQ
        else
        if (op == 36) return val <= 0;   // LE
        else
        if (op == 27) return val >= 0;   // GE
        else
        if (op == 41) return val != 0;   // NE
        else
        {
            throw new RDMAssertionException("Invalid operation");
        }
    }

    private static boolean isCmpOp(ExecutableTree node) {
        int op = node.getType();
        return (op == 28) || (op == 40) || (op == 24) || (op == 36) || (op == 27) || (op == 41);
    }
}
