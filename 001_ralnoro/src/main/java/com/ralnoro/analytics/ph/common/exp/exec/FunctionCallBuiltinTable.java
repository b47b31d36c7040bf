/*
 * Base class for built-in functions that work on RTDMTable columns, with static checks that raise
 * evaluation errors. validateColumn first finds the column through validateColumnName, which
 * throws when the table has no column by that name. It then compares the column's declared type
 * with the expected type.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.TableColumnDataTypeUnexpectedEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.TableColumnNotFoundEvaluationException;

public abstract class FunctionCallBuiltinTable extends FunctionCallBuiltin
{
    private static final long  serialVersionUID = 1L;


    public FunctionCallBuiltinTable(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    } // FunctionCallBuiltinTable


    protected static void validateColumn(RTDMTable table, String colNameToken,
                                         String colNameValue, ParseTreeType expectedType)
    throws EvaluationException
    {
        // Find the column.
        RTDMTable.Column col = validateColumnName(table, colNameToken, colNameValue);

        // The data type matches, if:
        //      the actual data type matches
        // or   if the actual data is int but expected is float
        // or   if the actual data is float but expected is int
        ParseTreeType actualType = ParseTreeType.valueOf(col.getType(), false);
        // INT and FLOAT are accepted in place of each other. For example, expected INT with a
        // FLOAT column passes, while expected INT with a column of any other differing type
        // throws.
        if (actualType != expectedType &&
            (( expectedType == ParseTreeType.FLOAT && actualType != ParseTreeType.INT ) ||
             ( expectedType == ParseTreeType.INT && actualType != ParseTreeType.FLOAT )))
            throw new TableColumnDataTypeUnexpectedEvaluationException(colNameToken, colNameValue,
                                                                       expectedType, actualType);
    }


    protected static RTDMTable.Column validateColumnName(RTDMTable table, String colNameToken,
                                                         String colNameValue)
    throws EvaluationException
    {
        // Find the column.
        RTDMTable.Column col = table.columnFind(colNameValue);
        // columnFind reports a missing name by returning null. That is turned into an error naming
        // both the token and the value, so callers always receive a non-null column.
        if (null == col)
            throw new TableColumnNotFoundEvaluationException(colNameToken, colNameValue);

        return (col);
    }


} // FunctionCallBuiltinTable
