/*
 * Emits a call that reads one value from a table row, choosing the getter name by type. The name
 * is "tableGet" followed by the type's long name: STRING when used on its own, or the expected
 * type of the assignment target when on the right-hand side. Every argument is passed through
 * unchanged.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

public class FnTableRowColumnGet extends FnGenericStaticPackage {

    public FnTableRowColumnGet(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // Outside of an assignment the value is fetched as a string.
        String newFnName = "tableGet" + ParseTreeType.STRING.getLongName();

        return super.exec(cxt, newFnName);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
    {
        // The getter's type follows the target, so the value comes back already in the type lhs
        // expects.
        String newFnName =
                "tableGet" + lhs.getExpectedType().getLongName();

        // The false flag means this is only the expression; the assignment itself is written by
        // the caller.
        return new AssignmentRHSResult(
                super.exec(cxt, newFnName) , false);
    }
}
