/*
 * Evaluates INTFMT by reading an interval string and a boolean flag, then handing both to
 * DateTimeFunctions.intfmt and returning its string result.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * An ExecutableTree implementation of the intfmt(interval, allowRTP) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NoOpFunctionBuiltinINTFMT</i> production in the parser.
 * 
 */
public class FnIntFmt extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnIntFmt(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Both argument reads sit inside the try, but the catch converts only
        // DateTimeIntervalFormatException; EvaluationExceptions propagate unchanged.
        try {
            String leftVal = getArg(1).getStringValue(cxt);
            boolean rightVal = getArg(2).getBooleanValue(cxt);
            
            return DateTimeFunctions.intfmt(leftVal, rightVal);
        } catch (DateTimeIntervalFormatException ex) {
            // Wrapping keeps the format error within the EvaluationException type this method
            // declares.
            throw new EvaluationException(ex);
        }
    }
}
