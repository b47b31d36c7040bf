/*
 * Stands for the null literal in an executed expression tree. It reports itself as missing, so
 * callers that check isMissing first can treat it as null; assignment and equality comparison both
 * do this. Any attempt to read it as a concrete value throws NullValueEvaluationException, whether
 * as long, double, boolean, string, date or array, or through execSelf.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Calendar;
import java.util.List;

/**
 * A reference to the null value.  When possible, the interpreter attempts to
 * accept literal null values.  When the null value reaches terminal execution
 * a fatal error is raised.
 */
public class LiteralNull extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public LiteralNull(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    /**
     * Returning true here is what lets OpAssignment store null and lets OpBooleanBinary.compare
     * accept a null operand for equality or inequality, instead of reaching one of the throwing
     * getters below.
     */
    @Override
    protected boolean isMissing(ParseTreeExecutionContext cxt) { return true; }

    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        throw new NullValueEvaluationException("LiteralNull");
    }

    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        throw new NullValueEvaluationException("LiteralNull");
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        throw new NullValueEvaluationException("LiteralNull");
    }

    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        throw new NullValueEvaluationException("LiteralNull");
    }

    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException  {
        throw new NullValueEvaluationException("LiteralNull");
    }

    @Override
    protected List<Object> getArrayValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        throw new NullValueEvaluationException("LiteralNull");
    }

    /**
     * execSelf throws as well, so generic evaluation of this node fails in the same way as the
     * typed getters.
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException { throw new NullValueEvaluationException("LiteralNull"); }
}
