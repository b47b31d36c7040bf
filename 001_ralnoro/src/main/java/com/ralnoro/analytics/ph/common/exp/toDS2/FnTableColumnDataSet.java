/*
 * Sets a table column's data from a literal array. It first assigns the array to a temporary
 * variable, then calls the package function with the table, the column name and that variable.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the data of a table column from a literal array.
 */
public class FnTableColumnDataSet extends FnGenericStaticPackage {

    public FnTableColumnDataSet(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        DS2TranslationTree tableArg = getArg(1);
        DS2TranslationTree colNameArg = getArg(2);
        LiteralArray dataArg = (LiteralArray)getArg(3);
        // The data goes into a temporary variable declared inside its own block.
        DS2StringWriter writer = new DS2StringWriter();
        // The fixed name colData can repeat across calls because each use sits inside its own
        // block.
        String varName = "colData";
        writer.writeBlockBegin();
        // The third argument must be a literal array, which assign1dToTempVar writes out as a
        // one-dimensional temporary.
        writer.write(dataArg.assign1dToTempVar(cxt, varName));
        List<String> finalArgs = new ArrayList<>();
        finalArgs.add(tableArg.exec(cxt));
        finalArgs.add(colNameArg.exec(cxt));
        finalArgs.add(varName);
        // Output shape: a block that holds the colData assignment followed by pkg.fn(table, name,
        // colData).
        writer.writeStatement(super.exec(cxt, getFunctionName(), finalArgs));
        writer.writeBlockEnd();
        return writer.toString();
    }
}
