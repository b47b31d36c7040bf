/*
 * Builds a new RTDMTable from two array arguments: the first gives the columns and the second
 * gives the data values, and the filled table is returned.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

public class FnTableBuild extends FunctionCallBuiltinTable {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public FnTableBuild(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RTDMTable getTableValue(ParseTreeExecutionContext cxt)
            throws EvaluationException {
        // A new table is created on every evaluation, so results of separate calls never share
        // state.
        final RTDMTable outTable = new RTDMTable();
		final List<Object> colValues = getArg(1).getArrayValue(cxt);
		final List<Object> dataValues = getArg(2).getArrayValue(cxt);
		// Columns are added before the values, and both steps go through static helpers of the
		// column-add and row-add functions, so this shares their handling of the arrays.
		FnTableColumnsAdd.addColumns(outTable, colValues);
		FnTableRowsAdd.addValues(outTable, dataValues);
		return outTable;
    }

}
