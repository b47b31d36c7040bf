/*
 * Evaluates a two-operand arithmetic node for the operators commented as +, -, / and *, picking
 * the operator from the node's type code. Both getLongValue and getDoubleValue first check the
 * declared data types of arguments 1 and 2. Only when both are INT does the node compute with
 * longs, through the overflow-checked helpers addSafe and multSafe. Otherwise both sides are
 * evaluated as doubles, and the result is converted to the type the caller asked for with
 * ExecutableTreeConverter. Division by zero raises an evaluation exception on both paths instead
 * of producing an infinity or an ArithmeticException.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.IntegerOverflowEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

public class OpNumericBinary extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpNumericBinary(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // The path is chosen from declared types, not from runtime values, so an INT-by-DOUBLE
        // expression takes the double path even when the caller wants a long.
        ParseTreeType dtLeft = getArg(1).getDataType();
        ParseTreeType dtRight = getArg(2).getDataType();
        
        //  Handle integer operation
        if ( (dtLeft == ParseTreeType.INT) && (dtRight == ParseTreeType.INT) )
            return computeIntegerValue(cxt);
        
        //  Handle double operation        
        double result = computeDoubleValue(cxt);
        // A double result such as 7.0 / 2.0 = 3.5 is narrowed here, so the caller of the long form
        // gets whatever doubleToLong makes of 3.5.
        return ExecutableTreeConverter.doubleToLong(result);
    }

    @Override
protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ParseTreeType dtLeft = getArg(1).getDataType();
        ParseTreeType dtRight = getArg(2).getDataType();
        
        //  Handle integer operation
        if ( (dtLeft == ParseTreeType.INT) && (dtRight == ParseTreeType.INT) )
        {
            long result = computeIntegerValue(cxt);
            // Integer operands stay exact up to this point: 7 / 2 is computed as the long 3 and
            // only then widened to 3.0, so truncation happens before the conversion.
            return ExecutableTreeConverter.longToDouble(result);
        }
        
        //  Handle double operation        
        return computeDoubleValue(cxt);
    }

    private double computeDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {       
        double lval = getArg(1).getDoubleValue(cxt);
        double rval = getArg(2).getDoubleValue(cxt);

        int op = getType();
        if ( op == 57 )  // +
        {
            return lval + rval;
        }
        else if ( op == 51 )  // -
        {
            return lval - rval;
        }            
        else if ( op == 45 )  // /
        {
            // Checked before dividing because double division by zero would otherwise return an
            // infinity or NaN without any error.
            if (rval == 0)
                throw new NullValueEvaluationException("Denominator is 0 for operator /");
            return lval / rval;
        }
        else if ( op == 52 )  // *
        {
            return lval * rval;
        }
        // Reached for any type code other than the four handled above.
        throw new RDMAssertionException("Unsupported numeric binary operation");
    }

    private long computeIntegerValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        long lval = getArg(1).getLongValue(cxt);
        long rval = getArg(2).getLongValue(cxt);

        int op = getType();
        if ( op == 57 )  // +
        {
            return addSafe(lval, rval);
        }
        else if ( op == 51 )  // -
        {
            // Subtraction reuses the overflow check by adding the negated right operand, so 5 - 3
            // becomes addSafe(5, -3) = 2.
            return addSafe(lval, -rval);
        }            
        else if ( op == 45 )  // /
        {
            if (rval == 0)
                throw new NullValueEvaluationException("Denominator is 0 for operator /");
            // Long division truncates toward zero, so -7 / 2 gives -3.
            return lval / rval;
        }
        else if ( op == 52 )  // *
        {
            return multSafe(lval, rval);
        }
        throw new RDMAssertionException("Unsupported numeric binary operation");
    }

    /**
     * Throws instead of wrapping around. With a positive a, the largest allowed b is
     * Long.MAX_VALUE - a, so a = Long.MAX_VALUE - 1 allows b up to 1. With a negative a, the
     * smallest allowed b is Long.MIN_VALUE - a. Neither subtraction can overflow itself, given the
     * sign of a. The second exception argument is 1 for the upper bound and 2 for the lower one.
     */
    static public long addSafe(long a, long b) throws IntegerOverflowEvaluationException {
        //  Operands with different signs cannot overflow/underflow.
        //  If the operands have the same sign, we check for a cutoff value depending on the value's sign.
        if ( (a > 0) && (b > Long.MAX_VALUE - a))
            throw new IntegerOverflowEvaluationException(a+" + " + b,1);
        if ( (a<0) && (b < Long.MIN_VALUE - a))
            throw new IntegerOverflowEvaluationException(a+" + " + b, 2);

        //  Return the sum if no over or underflow occurred.
        return a+b;
    }

    /**
     * Estimates the product in double precision to catch overflow before the exact long multiply.
     * For example, 2^32 * 2^32 is about 1.8e19 as a double, which exceeds Long.MAX_VALUE (about
     * 9.2e18), so it throws with code 1. A product below Long.MIN_VALUE throws with code 2.
     */
    static public long multSafe(long a, long b) throws IntegerOverflowEvaluationException {
        //  Handle a zero operand.
        if ( (a==0) || (b==0))
            return 0;

        //  The multiplication operation needs to verify for under/over flow for both positive and negative operands.
        //  Test the abs range.
        double result = (double)a * (double)b;
        // Runs first, so a double that ExecutableTree judges out of range is reported before the
        // signed bound comparisons.
        if (ExecutableTree.doubleIsOutOfRange(result))
            throw new IntegerOverflowEvaluationException(a+" * " + b,1);

        if (result > (double)Long.MAX_VALUE)
            throw new IntegerOverflowEvaluationException(a+" * " + b,1);
        if (result < (double)Long.MIN_VALUE)
            throw new IntegerOverflowEvaluationException(a+" * " + b,2);
        // The exact long product is returned only after the double estimate has passed both bound
        // checks.
        return a * b;
    }

}
