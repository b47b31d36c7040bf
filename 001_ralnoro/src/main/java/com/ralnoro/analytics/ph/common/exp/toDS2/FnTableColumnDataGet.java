/*
 * Column data retrieval translates only inside an assignment. The package call becomes the
 * argument of setData on the assigned variable, for example target.setData(pkg.fn(args)), and the
 * result is flagged complete so that no lvalue is put in front of it.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionNotSupportedOutsideAssignmentException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

/**
 * Gets column data into the assigned variable; only supported as the right-hand side of an assignment.
 */
public class FnTableColumnDataGet extends FnGenericStaticPackage {

    public FnTableColumnDataGet(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        throw new FunctionNotSupportedOutsideAssignmentException(_sasdsFnName);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs) {
        // super.exec yields the generic pkgVar.fn(args) text built from this node's own arguments.
        String rhsResult = super.exec(cxt);
        String finalResult = DS2FormattedWriter.getMethodCall(lhs.exec(cxt), "setData", new String[] {rhsResult});
        return new AssignmentRHSResult(finalResult, true);
    }
}
