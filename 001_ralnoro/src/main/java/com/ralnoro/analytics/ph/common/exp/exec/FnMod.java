package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * An ExecutableTree implementation of the MOD(num1, num2) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NumericFunctionBuiltinMOD</i> production in the parser.
 * 
 */
public class FnMod extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMod(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * When the expression type is FLOAT, the long result is the float remainder converted, so the
     * two getters agree.
     */
    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        if (getDataType() == ParseTreeType.FLOAT) {
            double val = getDoubleValue(cxt);            
            return ExecutableTreeConverter.doubleToLong(val);

        }
        
        // This is an INT type
        long numerator = getArg(1).getLongValue(cxt);
        long denominator = getArg(2).getLongValue(cxt);
        
        long remainder;
        
        if (0 == denominator) {
            throw new NullValueEvaluationException("Denominator is 0 in " + _fnType.toString());
        } else {
            // Java % keeps the sign of the numerator. For example, -7 % 3 gives -1, not 2.
            remainder = numerator % denominator;
        }
        
        return remainder;
    }

    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // When the expression type is INT, the remainder is computed in integers and then widened,
        // so both getters give the same value.
        if (getDataType() == ParseTreeType.INT) {
            long val = getLongValue(cxt);            
            return ExecutableTreeConverter.longToDouble(val);
        }
        
        // This is a FLOAT type
        double numerator = getArg(1).getDoubleValue(cxt);
        double denominator = getArg(2).getDoubleValue(cxt);

        double remainder;       // result takes the sign of the numerator, not affected by the sign of the denominator
        // A zero denominator makes the result null instead of NaN. A denominator of -0.0 also
        // matches this test.
        if (0.0 == denominator) {
            // The remainder is undefined
            throw new NullValueEvaluationException("Denominator is 0 in " + _fnType.toString());
        } else {
            remainder = numerator % denominator;
        }
        
        return remainder;
    }
}
