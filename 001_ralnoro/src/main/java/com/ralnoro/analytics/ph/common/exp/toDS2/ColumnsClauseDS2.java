/*
 * Turns a columns clause into one single-quoted DS2 string. "*" passes through as '*', and any
 * other clause is split into column info through RTDMTable.ColumnMap, after which each column name
 * is delimited and the names are joined with commas. The result is computed once in the
 * constructor and only read afterwards.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import antlr.TokenStreamException;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.TableColumnInfo;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.ComputedColumnNotSupportedException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates a columns clause into a quoted DS2 column list.
 */
public class ColumnsClauseDS2 {

    private final String _ds2ColumnsClause;

    public ColumnsClauseDS2(String originalClause, SymbolTable pvSymbolTable) {
        // The match is exact, so a star with surrounding spaces goes down the split path.
        if(originalClause.equals("*"))
        {
            _ds2ColumnsClause = "'*'";
        }
        else
        {
            Map<String, TableColumnInfo> columnMap = new HashMap<>();
            try
            {
                RTDMTable.ColumnMap.splitColumnsClause(columnMap, pvSymbolTable, originalClause, false);
            }
            catch (TokenStreamException e)
            {
                // Tokenizer failures are rethrown unchecked as an assertion error, so the
                // constructor declares no checked exception.
                throw new RDMAssertionException(e);
            }
            _ds2ColumnsClause = constructDS2ColumnsClause(columnMap);
        }
    }

    public String getDS2ColumnsClause() {
        return _ds2ColumnsClause;
    }

    private static String constructDS2ColumnsClause(Map<String, TableColumnInfo> columnMap) {
        StringBuilder retVal = new StringBuilder();
        retVal.append("'");
        boolean bFirst = true;
        // Names come out in the map's iteration order, which for a HashMap need not match their
        // order in the clause.
        for(TableColumnInfo curInfo : columnMap.values())
        {
            // One computed column aborts the whole translation, even when every other column is
            // plain.
            if(curInfo.isComputed())
            {
                // Computed columns cannot be translated.
                throw new ComputedColumnNotSupportedException(curInfo.getName());
            }
            if(!bFirst)
            {
                retVal.append(", ");
            }
            // Example: columns A and B give a quote, delimit(A), a comma and space, delimit(B),
            // then a closing quote; an empty map gives ''.
            bFirst = false;
            retVal.append(DelimitedStringBuilder.delimit(curInfo.getName()));
        }
        retVal.append("'");
        return retVal.toString();
    }
}
