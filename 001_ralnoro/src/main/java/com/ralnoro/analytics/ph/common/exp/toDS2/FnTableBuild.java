/*
 * Table building translates only as the right-hand side of an assignment. Plain exec throws, while
 * execForAssignmentRHS writes column-add and then row-add statements against the assigned variable
 * and marks the result as a complete assignment.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionNotSupportedOutsideAssignmentException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;

/**
 * Builds a table from column and row data; only supported as the right-hand side of an assignment.
 */
public class FnTableBuild extends FnGenericStaticPackage {

    public FnTableBuild(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        throw new FunctionNotSupportedOutsideAssignmentException(_sasdsFnName);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs) {
        DS2StringWriter writer = new DS2StringWriter();
        // Both arguments must be literal arrays, and any other node type fails the cast.
        LiteralArray colDataArg = (LiteralArray)getArg(1);
        LiteralArray rowDataArg = (LiteralArray)getArg(2);
        // Columns are written before rows, so in the generated code the row statements follow the
        // column definitions for the same lvalue.
        writer.write(FnTableColumnsAdd.exec(cxt, _pkgVarName, lhs, colDataArg));
        writer.write(FnTableRowsAdd.exec(cxt, _pkgVarName, lhs, rowDataArg));
        return new AssignmentRHSResult(writer.toString(), true);
    }
}
