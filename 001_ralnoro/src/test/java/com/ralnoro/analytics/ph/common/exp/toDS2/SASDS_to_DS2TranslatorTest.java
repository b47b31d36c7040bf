/*
 * Translates expression-language code straight to DS2 text and checks the results. Variables and
 * table columns become double-quoted names, and operators and functions become their DS2 forms.
 * Table functions become calls on _tapPkgUtils, and any :name parameter in a where clause is
 * spliced into a clause string at run time. Constructs with no DS2 form must fail with a specific
 * exception whose English message names the construct.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.ParserException;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.ComputedColumnNotSupportedException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeStringConstantException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedFunctionException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedOperatorException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

/** Expression-language code translated straight to DS2 text, with the table clauses it carries. */
class SASDS_to_DS2TranslatorTest {
    /**
     * The symbol table declares x as INT, f as FLOAT, s as STRING, and t and t2 as tables, all
     * without values.
     */
    private final SymbolTable symbols;
    /**
     * All tests share this one translator, built with the NO context option.
     */
    private final SASDS_to_DS2Translator translator = new SASDS_to_DS2Translator(SASDS_to_DS2Translator.UseContext.NO);

    SASDS_to_DS2TranslatorTest() {
        VariableList vars = VariableListLoader.createVariableList();
        VariableListLoader.add(vars, new Variable("x", DataTypes.INT, false, null));
        VariableListLoader.add(vars, new Variable("f", DataTypes.FLOAT, false, null));
        VariableListLoader.add(vars, new Variable("s", DataTypes.STRING, false, null));
        VariableListLoader.add(vars, new Variable("t", DataTypes.TABLE, false, null));
        VariableListLoader.add(vars, new Variable("t2", DataTypes.TABLE, false, null));
        symbols = new SymbolTable(SymbolTable.ScopeType.LocalBlock, vars, new FunctionTable());
    }

    /**
     * Translates as a code node with no expected type. Every whitespace run collapses to one
     * space, so the expected strings can be written on a single line.
     */
    private String code(String sasds) {
        return translator.translate(null, sasds, true, symbols).replaceAll("\\s+", " ");
    }

    @Test
    void expressionsAndCodeNodesBecomeDS2() {
        // between becomes two comparisons joined by &, not becomes ^, and ne . becomes
        // ^MISSING(...). Each binary expression gets its own parentheses, and the expression ends
        // with ';'.
        assertEquals("( ( ( \"x\" >= 1 & \"x\" <= 5 ) & ^ ( \"s\" LIKE 'c%' ) ) | ^MISSING(\"f\") );",
                translator.translate(ParseTreeType.BOOL, "x between 1 and 5 and not s like 'c%' or f ne .", false, symbols).trim());
        // The int declaration becomes DCL BIGINT, and the whole node is wrapped in DO; ... END;. A
        // single-statement then or else branch is wrapped in its own DO ; ... END ;.
        assertEquals("DO; DCL BIGINT \"i\"; \"f\" = 0; DO \"i\" = 1 TO \"x\" BY 2 WHILE ( \"f\" < 10 ); "
                + "IF ( \"i\" = 3 ) THEN DO ; continue; END ; \"f\" = ( \"f\" + \"i\" ** 2 ); END; "
                + "IF ( \"f\" > 5 ) THEN DO; \"s\" = UPCASE(SUBSTR(\"s\", 1, 2)) || 'z'; END; ELSE DO ; \"s\" = ''; END ; END; ",
                code("int i; f = 0;\ndo i = 1 to x by 2 while (f < 10); if i = 3 then continue; f = f + i ** 2; end;\n"
                        + "if f > 5 then do; s = upcase(substr(s, 1, 2)) || 'z'; end; else s = '';"));
    }

    @Test
    void tableClausesBecomeSQLTextWithParameters() {
        // The :x parameter splits the where clause into pieces appended to _tempWhereClause, with
        // x's value placed between fixed text. gt becomes > and eq becomes =. The doubled quote in
        // 'q' stays doubled inside the DS2 literal.
        String select = code("t2 = tableSelect(t, 'a; b', 'a gt :x and b eq ''q''');");
        assertTrue(select.contains("_tempWhereClause = _tempWhereClause || ' \"a\" > ' || \"x\"; "
                + "_tempWhereClause = _tempWhereClause || ' and \"b\" = ''q'''; "), select);
        // The columns 'a; b' become the quoted list '"a", "b"'.
        assertTrue(select.contains("\"t2\" = _tapPkgUtils.tableSelect(\"t\", '\"a\", \"b\"', _tempWhereClause);"), select);
        // With no parameter the clause is passed as one literal, and eq . becomes IS NULL.
        assertTrue(code("t2 = tableSelect(t, '*', 'a eq .');").contains("_tapPkgUtils.tableSelect(\"t\", '*', '\"a\" IS NULL');"));
        // A parameter on the left gets an empty text piece before it, and the operator follows in
        // the next piece.
        assertTrue(code("t2 = tableSelect(t, '*', ':x lt a');").contains("_tempWhereClause || ' ' || \"x\"; _tempWhereClause = _tempWhereClause || ' < \"a\"';"));
        // A parameter can be an expression, and it is translated like any other.
        assertTrue(code("t2 = tableSelect(t, '*', 'a eq :upcase(s) and b eq 1');").contains("|| UPCASE(\"s\"); _tempWhereClause = _tempWhereClause || ' and \"b\" = 1';"));
        // Newlines and tabs inside the clause are normalized to single spaces.
        assertTrue(code("t2 = tableSelect(t, '*', 'a eq 1 and\n\tb eq 2');").contains("_tapPkgUtils.tableSelect(\"t\", '*', '\"a\" = 1 and \"b\" = 2');"));
        // For tableDelete, a final ';' piece is appended to the built clause before the call.
        assertTrue(code("tableDelete(t, 'a gt :x');").contains("|| ';'; _tapPkgUtils.tableDelete(\"t\", _tempWhereClause); END;"));
        // The by clause becomes a column list with ASC or DESC on each column.
        assertEquals("DO; _tapPkgUtils.tableSort(\"t2\", '\"a\" ASC, \"b\" DESC'); END; ", code("tableSort(t2, 'a; b descending');"));
    }

    @Test
    void constructsWithoutADS2FormAreRefused() {
        // Each case names what the message must mention: the operator, the function, the computed
        // column's quoted name, or the table function whose argument is not a string constant.
        assertRefused(UnsupportedOperatorException.class, "IN", () -> code("x = s in ('a', 'b');"));
        assertRefused(UnsupportedFunctionException.class, "getServerTimeZoneId", () -> code("s = getServerTimeZoneId();"));
        assertRefused(ComputedColumnNotSupportedException.class, "\"c\"", () -> code("t2 = tableSelect(t, 'a; c = a + 1', '*');"));
        assertRefused(FunctionArgumentMustBeStringConstantException.class, "tableSort", () -> code("tableSort(t2, s);"));
    }

    /**
     * Requires the English message to name the refused construct.
     */
    private static void assertRefused(Class<? extends ParserException> type, String named, Executable translation) {
        String message = assertThrows(type, translation).getMessage(Locale.ENGLISH);
        assertTrue(message.contains(named), message);
    }
}
