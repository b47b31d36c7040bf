package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * An ExecutableTree implementation of unary math functions
 * of the DataSourceParser - e.g. log(), tanh(), sqrt(), ceil(), floor(), etc.
 *
 */
public class FnMathUnary extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMathUnary(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Dispatches on _fnType to one unary math function. Domain errors other than a negative sqrt
     * argument follow Math semantics, so log(0) gives -Infinity and log(-1) and acos(2) give NaN.
     */
    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        double retVal = 0.0;
        
        double argVal = getArg(1).getDoubleValue(cxt);
        
        if (_fnType == FunctionType.EXP) {
            retVal = Math.exp(argVal);
        } else if (_fnType == FunctionType.LOG) {
            retVal = Math.log(argVal);
        } else if (_fnType == FunctionType.LOG10) {
            // Log base 10 and base 2 are computed as ratios of natural logs, which can differ from
            // an exact result in the last bits.
            retVal = Math.log(argVal)/Math.log(10.0);
        } else if (_fnType == FunctionType.LOG2) {
            retVal = Math.log(argVal)/Math.log(2.0);
        } else if (_fnType == FunctionType.COS) {
            retVal = Math.cos(argVal);
        } else if (_fnType == FunctionType.ARCOS) {
            retVal = Math.acos(argVal);
        } else if (_fnType == FunctionType.COSH) {
            retVal = cosh(argVal);
        } else if (_fnType == FunctionType.SIN) {
            retVal = Math.sin(argVal);
        } else if (_fnType == FunctionType.ARSIN) {
            retVal = Math.asin(argVal);
        } else if (_fnType == FunctionType.SINH) {
            retVal = sinh(argVal);
        } else if (_fnType == FunctionType.TAN) {
            retVal = Math.tan(argVal);
        } else if (_fnType == FunctionType.ATAN) {
            retVal = Math.atan(argVal);
        } else if (_fnType == FunctionType.TANH) {
            retVal = tanh(argVal);
        } else if (_fnType == FunctionType.SQRT) {
            // A negative sqrt argument is logged and then raised as a null-value evaluation,
            // rather than returning NaN.
            if (argVal < 0.0) {
                cxt.getSystemLogger().error("Argument to function sqrt() is negative in expression " + getExpression());
                throw new NullValueEvaluationException("Argument to function sqrt() is negative in expression " + getExpression());
            }
            retVal = Math.sqrt(argVal);
        } else if (_fnType == FunctionType.CEIL) {
            // These branches return directly and skip retVal. TRUNC rounds toward zero, so TRUNC(-2.5)
            // gives -2.0.
            return Math.ceil(argVal);
        } else if (_fnType == FunctionType.FLOOR) {
            return Math.floor(argVal);
        } else if (_fnType == FunctionType.TRUNC) {
            return (argVal < 0.0) ? Math.ceil(argVal) : Math.floor(argVal);
        } else {
            // invalid function
            throw new RDMAssertionException("Invalid function");
        }
        
        return retVal;        
    }
    
    /**
     * Returns the hyperbolic sine of a value.
     * 
     * @param arg The double value to get the hyperbolic sine of.
     * @return The hyperbolic sine of the value.
     */
    private static double sinh(double arg)
    {
        // Computed from exp, so the result overflows to Infinity once |arg| is above about 709.
        return (Math.exp(arg) - Math.exp(-arg))/2.0;
    }

    /**
     * Returns the hyperbolic cosine of a value.
     * 
     * @param arg The double value to get the hyperbolic cosine of.
     * @return The hyperbolic cosine of the value.
     */
    private static double cosh(double arg)
    {
        return (Math.exp(arg) + Math.exp(-arg))/2.0;
    }

    /**
     * Returns the hyperbolic tangent of a value.
     * 
     * @param arg The double value to get the hyperbolic tangent of.
     * @return The hyperbolic tangent of the value.
     */
    private static double tanh(double arg)
    {
        // For |arg| above about 709 both sums overflow and the result becomes NaN instead of ±1.
        return (Math.exp(arg) - Math.exp(-arg))/(Math.exp(arg) + Math.exp(-arg));
    }

}
