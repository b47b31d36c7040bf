/*
 * Emits DS2 code that creates an empty table. Used on its own, it returns a local-scope
 * constructor call. As the right-hand side of an assignment, it returns an initialization of the
 * target variable itself, in package scope when the target is global.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.Collections;

public class FnTableNew extends FnGenericStaticPackage {

    public FnTableNew(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // The constructor gets an empty argument list and local scope, because without a target
        // there is nothing to say the value is global.
        return DataTypeMapping.TABLE.getCtorCall(
                DataTypeMapping.Scope.LOCAL,
                Collections.EMPTY_LIST);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
    {
        DataTypeMapping.Scope scope =
                lhs.isGlobal() ?
                        DataTypeMapping.Scope.PACKAGE : DataTypeMapping.Scope.LOCAL;
        // The true flag goes with text that already initializes lhs by name. That name is taken
        // from lhs.exec, not from this call.
        return new AssignmentRHSResult(
                DataTypeMapping.TABLE.getNativeVariableInitialization(
                        lhs.exec(cxt),
                        scope,
                        Collections.EMPTY_LIST),
                true);
    }
}
