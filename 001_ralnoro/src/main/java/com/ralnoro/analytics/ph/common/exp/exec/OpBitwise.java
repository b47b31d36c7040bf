/*
 * Implements bnot, band, bor, bxor, blshift and brshift on operands limited to 0 through
 * 4294967295. Each operand is range checked before the operation, and bnot reads only its first
 * argument. The result is narrowed to a signed 32-bit int before being returned as a long.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpBitwise extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public OpBitwise(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        long maxValue = 4294967295L;
        long lval = getArg(1).getLongValue(cxt);
        // An operand outside the range fails with an error that names the function, the argument
        // position and the argument text.
        if (lval > maxValue || lval < 0 ) {
            throw new ArgumentOutOfRangeEvaluationException(getFunctionName(), 1, getArg(1).getText(), Long.toString(0), Long.toString(maxValue));
        }
        long rval = 0;
        // Argument 2 is read and checked only for the binary operations.
        if (_fnType != FunctionType.BNOT) {
            rval = getArg(2).getLongValue(cxt);
            if (rval > maxValue || rval < 0) {
                throw new ArgumentOutOfRangeEvaluationException(getFunctionName(), 2, getArg(2).getText(), Long.toString(0), Long.toString(maxValue));
            }
        }
        if (_fnType == FunctionType.BNOT) {
            // The cast keeps only the low 32 bits as a signed int. So bnot(0) gives ~0 = -1, and
            // band(6, 3) gives 2.
            return (int) ~lval;
        }else
        if (_fnType == FunctionType.BAND) {
            return (int) (lval & rval);
        }else
        if (_fnType == FunctionType.BOR) {
            return (int) (lval | rval);
        }else
        if (_fnType == FunctionType.BXOR) {
            return (int) (lval ^ rval);
        }else
        if (_fnType == FunctionType.BLSHIFT) {
            // The shift distance is the second operand cast to int; blshift(1, 4) gives 16.
            return (int) (lval << (int) rval);
        }else
        if (_fnType == FunctionType.BRSHIFT) {
            return (int) (lval >> (int) rval);
        }
        throw new RDMAssertionException("Invalid operation");
    }

    /**
     * Maps the function type to the name used in range error messages; any type outside the six
     * fails.
     */
    private String getFunctionName() {
        if (_fnType == FunctionType.BNOT) {
            return "bnot";
        }else
        if (_fnType == FunctionType.BAND) {
            return "band";
        }else
        if (_fnType == FunctionType.BOR) {
            return "bor";
        }else
        if (_fnType == FunctionType.BXOR) {
            return "bxor";
        }else
        if (_fnType == FunctionType.BLSHIFT) {
            return "blshift";
        }else
        if (_fnType == FunctionType.BRSHIFT) {
            return "brshift";
        }
        throw new RDMAssertionException("Invalid operation");
    }
}
