/*
 * Adds columns to a table from a two-dimensional literal array, writing one tableColumnAdd
 * statement per inner array. The static exec is shared with FnTableBuild, which passes the
 * assigned variable as the table.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates multiple arrays of data into columns to add into the table, one tableColumnAdd call per array.
 */
public class FnTableColumnsAdd extends FnGenericStaticPackage {

    public FnTableColumnsAdd(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        DS2TranslationTree tableArg = getArg(1);
        LiteralArray dataArg = (LiteralArray)getArg(2);
        return exec(cxt, _pkgVarName, tableArg, dataArg);
    }

    public static String exec(ParseTreeContext cxt, String pkgVarName, DS2TranslationTree tableArg, LiteralArray dataArg) {
        // Data that is not two-dimensional is rejected before anything is written.
        dataArg.checkDimensions(2);
        String fnName = "tableColumnAdd";
        DS2StringWriter writer = new DS2StringWriter();
        // The table expression is translated once and reused as the first argument of every
        // statement.
        String tableVal = tableArg.exec(cxt);
        // Example: data [[a, b], [c]] on table t gives pkg.tableColumnAdd(t, a, b) followed by
        // pkg.tableColumnAdd(t, c); an empty outer array gives an empty string.
        for(DS2TranslationTree curNode : dataArg.getChildren()) {
            LiteralArray curArray = (LiteralArray)curNode;
            List<String> args = new ArrayList<>();
            args.add(tableVal);
            for(DS2TranslationTree nestedNode : curArray.getChildren()) {
                args.add(nestedNode.exec(cxt));
            }
            writer.writeStatement(FnGenericStaticPackage.exec(cxt, pkgVarName, fnName, args));
        }
        return writer.toString();
    }
}
