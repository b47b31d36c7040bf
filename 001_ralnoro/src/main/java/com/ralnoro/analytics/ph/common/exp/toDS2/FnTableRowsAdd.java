/*
 * Expands a rows-add call with a two-dimensional literal array into a sequence of package method
 * calls. For each inner array it writes one tableRowAdd call, then one tableSet…ByColumnIndex call
 * per value, with 1-based column numbers. The public static exec takes the package variable name
 * as a parameter, so it can be called from outside this class.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;

import java.util.ArrayList;
import java.util.List;

public class FnTableRowsAdd extends FnGenericStaticPackage {

    public FnTableRowsAdd(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    /**
     * Adds rows to a table.  The data argument is a two-dimensional literal array in which
     * each inner list holds the values of one row.
     */
    @Override
    public String exec(ParseTreeContext cxt) {
        DS2TranslationTree tableArg = getArg(1);
        // The cast requires argument 2 to be a literal array; any other node fails with a
        // ClassCastException.
        LiteralArray dataArg = (LiteralArray) this.getArg(2);

        return exec(cxt, _pkgVarName, tableArg, dataArg);
    }

    public static String exec(
            ParseTreeContext cxt,
            String pkgVarName,
            DS2TranslationTree tableArg,
            LiteralArray dataArg)
    {
        // This check runs before the loop below casts each child to LiteralArray.
        dataArg.checkDimensions(2);

        DS2StringWriter writer =
                new DS2StringWriter();

        // The table expression is translated once, and its text is reused in every call this
        // method writes.
        String tableVal = tableArg.exec(cxt);
        List<String> rowAddArgs = new ArrayList<String>();
        rowAddArgs.add(tableVal);
        for (DS2TranslationTree curNode : dataArg.getChildren()) {
            // Add a row
            writer.writeMethodCall(pkgVarName, "tableRowAdd", rowAddArgs);

            // Column numbers restart at 1 for each row. For a row [5, null, 'x'], the setter calls
            // use columns 1, 2 and 3.
            Integer colNdx = 1;
            LiteralArray curArray = (LiteralArray) curNode;
            for (DS2TranslationTree valueNode : curArray.getChildren()) {
                // write out the set method call
                ParseTreeType valueType = valueNode.getExpectedType();
                String fnName = "tableSet" + Utilities.getTableDataTypeString(valueType) + "ByColumnIndex";
                String[] args;
                // A NULL-typed value gets a setter call with only the table and column arguments,
                // so no value text is produced for it.
                if (ParseTreeType.NULL == valueType) {
                    args = new String[] {tableVal, colNdx.toString()};
                } else {
                    args = new String[] {tableVal, colNdx.toString(), valueNode.exec(cxt)};
                }
                writer.writeMethodCall(pkgVarName, fnName, args);
                colNdx++;
            }
        }

        return writer.toString();
    }
}
