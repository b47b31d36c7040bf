/*
 * Checks three parts of RTDMTable. First, a by clause splits into ordered sort specifiers, where
 * semicolons separate the entries and ascending is the default direction. Second, a columns clause
 * becomes an ordered map of column info, with computed columns compiled against a symbol table.
 * Third, a cursor moves forward and back over a table's rows. Malformed clauses, duplicate column
 * names and undefined identifiers must throw.
 */
package com.ralnoro.analytics.ph.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.ex.IDNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

/** RTDMTable's by-clause and columns-clause splitting over the SASDS lexer, and its cursor. */
class RTDMTableClausesTest {

    @Test
    void byClauseGivesSortSpecifiersInOrder() throws Exception {
        // Three entries come out in order. A qualified name such as Tbl.b is kept whole, and only
        // the middle entry has an explicit descending direction.
        List<RTDMTable.SortSpecifier> spec = RTDMTable.splitByClause("a; Tbl.b descending; c ascending");
        assertEquals(3, spec.size());
        assertEquals("Tbl.b", spec.get(1).getColumnName());
        assertEquals(RTDMTable.SortSpecifier.Direction.ASCENDING, spec.get(0).getDirection());
        assertEquals(RTDMTable.SortSpecifier.Direction.DESCENDING, spec.get(1).getDirection());
        assertEquals(RTDMTable.SortSpecifier.Direction.ASCENDING, spec.get(2).getDirection());
        // Two bare words inside one entry are refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> RTDMTable.splitByClause("a b;"));
    }

    @Test
    void anEmptyByClauseGivesNoSortSpecifiers() throws Exception {
        // An empty clause gives an empty list, not an exception.
        assertEquals(List.of(), RTDMTable.splitByClause(""));
    }

    @Test
    void columnsClauseCompilesComputedColumns() throws Exception {
        VariableList vars = VariableListLoader.createVariableList();
        VariableListLoader.add(vars, new Variable("x", DataTypes.INT, false, 5L));
        // The symbol table declares x as an INT with value 5. This lets the computed column b = x
        // * 2 + 1 compile.
        SymbolTable symbols = new SymbolTable(SymbolTable.ScopeType.LocalBlock, vars, new FunctionTable());
        Map<String, TableColumnInfo> columns = new LinkedHashMap<String, TableColumnInfo>();
        // The map is a LinkedHashMap, so the key order checked next reflects the order the method
        // inserted columns.
        RTDMTable.ColumnMap.splitColumnsClause(columns, symbols, "a; b = x * 2 + 1; c", true);

        assertEquals(List.of("a", "b", "c"), List.copyOf(columns.keySet()));
        assertFalse(columns.get("a").isComputed());
        assertTrue(columns.get("b").isComputed());
        // The ordinal counts from zero over every column, computed ones included: a is 0, b is 1,
        // c is 2.
        assertEquals(2, columns.get("c").getOrdinal());

        // Naming the same column twice in one clause is an RTDMException.
        assertThrows(RTDMException.class, () -> RTDMTable.ColumnMap.splitColumnsClause(
                new LinkedHashMap<String, TableColumnInfo>(), symbols, "a; a", true));
        // y is not declared in the symbol table, so compiling the computed column fails on that
        // identifier.
        assertThrows(IDNotDefinedSemanticException.class, () -> RTDMTable.ColumnMap.splitColumnsClause(
                new LinkedHashMap<String, TableColumnInfo>(), symbols, "b = y + 1", true));
    }

    @Test
    void cursorStepsBackAndForthOverRows() {
        RTDMTable table = new RTDMTable();
        // The table has one column c with three rows holding 1, 2 and 3.
        table.columnAdd("c", new Long[] {1L, 2L, 3L});
        RTDMTable.Cursor cursor = table.cursor();
        StringBuilder seen = new StringBuilder();
        // The moves are next, next, previous, next, next, previous. From before the first row
        // these visit rows 1, 2, 1, 2, 3, 2. Each move must report success, and each visited row's
        // value is appended.
        for (boolean forward : new boolean[] {true, true, false, true, true, false}) {
            assertTrue(forward ? cursor.next() : cursor.previous());
            seen.append(cursor.current().columnDataGet("c"));
        }
        assertEquals("121232", seen.toString());
    }
}
