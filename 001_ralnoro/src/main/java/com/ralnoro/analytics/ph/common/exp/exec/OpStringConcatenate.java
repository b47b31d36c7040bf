/*
 * Joins the string values of two arguments and treats a null side as absent. If the left is null
 * the right is returned as is, and if the right is null the left is returned, so null joined with
 * "ab" gives "ab" and only two nulls give null.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpStringConcatenate extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpStringConcatenate(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        String ls = getArg(1).getStringValue(cxt);
        String rs = getArg(2).getStringValue(cxt);

        if (ls == null)
            return rs;
        if (rs == null)
            return ls;
        return ls + rs;
    }
}
