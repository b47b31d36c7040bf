/*
 * Exercises the expression language end to end through RTDMCompiler. Each program is compiled
 * against a shared variable list and function table, run in a fresh execution context, and then
 * its variables or return value are checked. The tests cover operator precedence, loops, literals,
 * parse and semantic error positions, user-defined functions with overloads, reference rewriting
 * and analysis, and single built-in functions on edge inputs. JUnit creates a new instance for
 * each test, so every test starts from the values the constructor declares.
 */
package com.ralnoro.analytics.ph.common.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.common.CaseInsensitiveSet;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.ex.ANTLRSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ChainedComparisonInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.DataTypeUnexpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionSignatureInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.IDNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.LeaveContinueMisplacedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.WriteOperationsInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.exp.exec.TimeValue;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

/** The expression language through RTDMCompiler: the grammar, typing and evaluation. */
class RTDMCompilerTest {
    /**
     * Both the event context and the utc helper use UTC, so date and datetime results compare as
     * fixed instants.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Programs read and assign these variables in place. Later statements and assertions therefore
     * see earlier assignments.
     */
    private final VariableList vars = VariableListLoader.createVariableList();
    private final FunctionTable functions = new FunctionTable();

    /**
     * Starting values are x = 5, f = 2.5 and s = "abc". b, d and r start null, and arr is a null
     * INT array.
     */
    RTDMCompilerTest() {
        declare("x", DataTypes.INT, false, 5L);
        declare("f", DataTypes.FLOAT, false, 2.5);
        declare("s", DataTypes.STRING, false, "abc");
        declare("b", DataTypes.BOOLEAN, false, null);
        declare("d", DataTypes.DATETIME, false, null);
        declare("r", DataTypes.ANY, false, null);
        declare("arr", DataTypes.INT, true, null);
    }

    private void declare(String name, DataTypes type, boolean isArray, Object value) {
        VariableListLoader.add(vars, new Variable(name, type, isArray, value));
    }

    /**
     * Reads the variable's current value after a program has run.
     */
    private Object value(String name) {
        return vars.getReference(name).getValue();
    }

    /**
     * Compiles the code as a code node and runs it in a new context. That context has an EventInfo
     * in UTC with the current time. The result is whatever exec returns, which is how the tests
     * check return statements.
     */
    private Object run(String code) throws Exception {
        ParseTreeExecutionContext cxt = new ParseTreeExecutionContext(vars, functions,
                new EventInfo("e", "tester", UTC, Calendar.getInstance(UTC)), LogManager.getLogger(getClass()));
        return RTDMCompiler.compileExpressionForCodeNode(code, vars, functions).exec(cxt);
    }

    /**
     * The month argument counts from 1, and the helper subtracts one for Calendar. clear() zeroes
     * every time field, so the result is midnight UTC.
     */
    private static Calendar utc(int year, int month, int day) {
        Calendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    @Test
    void codeNodeProgramRunsAgainstVariables() throws Exception {
        // Tracing the program: the loop adds 1, 2, 4, 5 and 6 (it skips 3 and leaves at 7), so x
        // is 18. f is 18 / 4 = 4, plus 0.5, giving 4.5. s becomes "ABC" || "-" || "ell". Every
        // term of b is true. The intnx call moves 15JAN2000 to the start of the next month. arr[2]
        // takes max(4, 9) = 9 with 1-based indexing. r gets a missing value, which makes x equal
        // to 18 * 10.
        run("int i; x = 0;\n"
                + "do i = 1 to 10; if i = 3 then continue; if i > 6 then leave; x = x + i; end;\n"
                + "f = x / 4 + 0.5;                 // int / int stays int, float promotes\n"
                + "s = upcase(s) || '-' || substr(\"hello\", 2, 3);\n"
                + "b = x in (1, 18, 30) and s like 'ABC%' and f not between 10 and 20;\n"
                + "d = intnx('month', '15JAN2000'd, 1);\n"
                + "arr = {4, 5, 6}; arr[2] = max(arr[1], 9);\n"
                + "r = .;\n"
                + "if r eq . then do; x = x * 10; end; else x = -1;");
        assertEquals(180L, value("x"));
        assertEquals(4.5, value("f"));
        assertEquals("ABC-ell", value("s"));
        assertEquals(Boolean.TRUE, value("b"));
        assertEquals(utc(2000, 2, 1).getTimeInMillis(), ((Calendar) value("d")).getTimeInMillis());
        assertEquals(Arrays.asList(4L, 9L, 6L), value("arr"));
        assertNull(value("r"));
        // There are 20 day boundaries from 01JAN2000 to 21JAN2000.
        assertEquals(20L, run("return intck('day', '01JAN2000'd, '21JAN2000'd);"));
    }

    @Test
    void equalsAssignsAtStatementStartAndComparesElsewhere() throws Exception {
        // x starts at 5, so the second "=" compares and b becomes true.
        run("b = x = 5;");
        assertEquals(Boolean.TRUE, value("b"));
        // not (x = 4) is true and s eq 'abc' is true. Their conjunction already makes the or true.
        run("b = not x = 4 and s eq 'abc' or 1 = 2;"); // NOT binds looser than a comparison
        assertEquals(Boolean.TRUE, value("b"));
        // -(2 ** 2) + 2 * (3 ** 2) = -4 + 18 = 14.
        run("x = -2 ** 2 + 2 * 3 ** 2;");              // ** binds tighter than unary minus, right-assoc
        assertEquals(14L, value("x"));
        // A transition expression may not assign, so the same "x = 5" that works in a code node is
        // refused here.
        assertThrows(WriteOperationsInvalidSemanticException.class,
                () -> RTDMCompiler.compileExpressionForTransition("x = 5", vars, functions));
        // A transition needs no event, so the context is built with a null EventInfo.
        ParseTreeExecutionContext cxt = new ParseTreeExecutionContext(vars, functions, null, LogManager.getLogger(getClass()));
        // With x now 14, the symbolic forms & and ^= behave like and and ne, and both sides are
        // true.
        assertEquals(Boolean.TRUE, RTDMCompiler.compileExpressionForTransition("x ne 4 & s ^= 'x'", vars, functions).exec(cxt));
    }

    @Test
    void doLoopsStopOnWhileAndUntil() throws Exception {
        // The WHILE test runs before each pass. i climbs 1 to 4 and x totals 1 + 2 + 3 + 4 = 10.
        run("int i; x = 0; i = 0; do while (i < 4); i = i + 1; x = x + i; end;");
        assertEquals(10L, value("x"));
        // i starts at 10, which already meets the UNTIL condition. The body still runs once,
        // setting i to 11 and x to 11.
        run("int i; x = 0; i = 10; do until (i >= 4); i = i + 1; x = x + i; end;");
        assertEquals(11L, value("x"));                 // UNTIL is tested after the body
        // i takes 1, 4, 7 and 10, so x grows 1, 5, 12, 22. The WHILE test is checked before the
        // pass with i = 13 and stops the loop at 22, well before the TO limit of 100.
        run("int i; x = 0; do i = 1 to 100 by 3 while (x < 20); x = x + i; end;");
        assertEquals(22L, value("x"));
    }

    @Test
    void literalsOfEveryKind() throws Exception {
        // Both datetime literal spellings must give the same instant, 10:11:12 UTC on 1 January
        // 2000.
        run("d = '01JAN2000:10:11:12'dt;");
        Calendar expected = utc(2000, 1, 1);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 11);
        expected.set(Calendar.SECOND, 12);
        assertEquals(expected.getTimeInMillis(), ((Calendar) value("d")).getTimeInMillis());
        run("d = '2000-01-01T10:11:12'dt;");
        assertEquals(expected.getTimeInMillis(), ((Calendar) value("d")).getTimeInMillis());
        // A time literal gives a TimeValue, here 37800 seconds after midnight.
        run("r = '10:30't;");
        assertEquals(10 * 3600 + 30 * 60, ((TimeValue) value("r")).getClientSeconds());
        // Doubled quotes inside a literal stand for one quote. Adjacent literals join with no
        // space between them, giving say "hi" and then " and" then it's.
        run("s = \"say \"\"hi\"\"\" ' and' 'it''s';");
        assertEquals("say \"hi\" andit's", value("s"));
        // f is 15 + 0.5 + 1.0 = 16.5. x is 10 + 100 = 110, so the leading zero does not make 010
        // octal. The trailing block comment may span lines.
        run("f = 1.5e1 + .5 + 1.; x = 010 + 1e2; /* block\n comment */");
        assertEquals(16.5, value("f"));
        assertEquals(110L, value("x"));
        run("b = false or true;");
        assertEquals(Boolean.TRUE, value("b"));
    }

    @Test
    void syntaxErrorsReportTheirPosition() {
        ANTLRSemanticException parse = assertThrows(ANTLRSemanticException.class,
                () -> RTDMCompiler.parseExpression("x = (1 + ;", new ParseTreeCompileContext(vars, functions), null));
        assertTrue(parse.getMessage().startsWith("line 1:9"), parse.getMessage());
        ANTLRSemanticException lex = assertThrows(ANTLRSemanticException.class,
                () -> RTDMCompiler.parseExpression("x = 1 @ 2", new ParseTreeCompileContext(vars, functions), null));
        assertTrue(lex.getMessage().startsWith("line 1:6"), lex.getMessage());
    }

    @Test
    void semanticErrorsComeWithLocalizedMessages() {
        // The expected columns count from zero. They point at the offending token: the string
        // literal, the undefined y, the unknown function name, the upcase call, the second '<' of
        // the chain, and the misplaced leave.
        assertSemantic(DataTypeUnexpectedSemanticException.class, "x = 's';", 2, 4);
        assertSemantic(IDNotDefinedSemanticException.class, "x = 1;\nx = y + 1;", 3, 4);
        assertSemantic(FunctionNotDefinedSemanticException.class, "x = nosuch(1);", 2, 4);
        assertSemantic(FunctionSignatureInvalidSemanticException.class, "s = upcase(., 's');", 2, 4);
        assertSemantic(ChainedComparisonInvalidSemanticException.class, "b = 1 < x < 3;", 2, 10);
        assertSemantic(LeaveContinueMisplacedSemanticException.class, "leave;", 2, 0);
    }

    private void assertSemantic(Class<? extends SemanticException> type, String code, int line, int column) {
        SemanticException e = assertThrows(SemanticException.class,
                () -> RTDMCompiler.parseExpressionForCodeNode(code, vars, functions));
        assertInstanceOf(type, e);
        assertEquals(line + ":" + column, e.getLine() + ":" + e.getColumn(), code); // line 1 is the added "do;"
        String message = e.getMessage(Locale.ENGLISH);
        // The English message must be present and must not hold the "resource not found" text.
        assertTrue(message != null && !message.isEmpty() && !message.contains("resource not found"), message);
    }

    @Test
    void userFunctionsAndReferenceAnalysis() throws Exception {
        // Twice's body is wrapped in DO ... END. With x = 5 the call gives 10, plus 1 is 11.
        FunctionSignature twice = functions.addFunctionSignature(new FunctionSignature("Calc.Twice", ParseTreeType.INT,
                new FunctionParameter[] { new FunctionParameter(ParseTreeType.INT, "n") }, null,
                FunctionSignature.ImplicitConversion.On, FunctionSignature.IsConst.True,
                "DO; int k; k = n * 2; return k; END;"));
        twice.compile(functions);
        run("x = calc.twice(x) + 1;");
        assertEquals(11L, value("x"));
        // The Inc body has no DO wrapper, so it runs on the value 11 left by the previous step and
        // gives 12.
        functions.addFunctionSignature(new FunctionSignature("Calc.Inc", ParseTreeType.INT,
                new FunctionParameter[] { new FunctionParameter(ParseTreeType.INT, "n") }, null,
                FunctionSignature.ImplicitConversion.On, FunctionSignature.IsConst.True,
                "int k; k = n + 1; return k;")).compile(functions);  // statements at the top level
        run("x = calc.inc(x);");
        assertEquals(12L, value("x"));
        // This overload takes a string with implicit conversion Off, so an int argument cannot
        // match it.
        functions.addFunctionSignature(new FunctionSignature("Calc.Kind", ParseTreeType.STRING,
                new FunctionParameter[] { new FunctionParameter(ParseTreeType.STRING, "a") }, null,
                FunctionSignature.ImplicitConversion.Off, FunctionSignature.IsConst.True, "return 'string';")).compile(functions);
        functions.addFunctionSignature(new FunctionSignature("Calc.Kind", ParseTreeType.STRING,
                new FunctionParameter[] { new FunctionParameter(ParseTreeType.FLOAT, "a") }, null,
                FunctionSignature.ImplicitConversion.On, FunctionSignature.IsConst.True, "return 'float';")).compile(functions);
        run("s = calc.kind(x);");                      // the int converts for the later overload
        assertEquals("float", value("s"));

        StringBuffer code = new StringBuffer("x = x + xy + f(x);");
        // Only whole identifier tokens named x are renamed. xy and the function name f stay as
        // they are. The result is the three replacements made.
        assertEquals(3, RTDMCompiler.changeReference(code, "x", "total"));
        assertEquals("total = total + xy + f(total);", code.toString());
        // The call max is left out, while the qualified column t.c is kept whole.
        assertEquals(Set.of("a", "b", "d", "t.c"), RTDMCompiler.getAllReferences("a = b + t.c * max(d, 1);"));
        CaseInsensitiveSet calls = new CaseInsensitiveSet();
        // Only dotted calls are collected, in the case written in the code. The built-in max is
        // not collected.
        RTDMCompiler.getUserDefinedFunctionCalls("x = calc.twice(1) + max(2, 3) + Other.M(4);", calls, null);
        assertEquals(Set.of("calc.twice", "Other.M"), calls);
    }

    @Test
    void intervalsBefore1960AlignAsAfter() throws Exception {
        Calendar eleven = utc(1959, 1, 1);
        eleven.set(Calendar.HOUR_OF_DAY, 11);
        // intnx by one hour from 10:30 lands on 11:00 of the same day, which is hour-start
        // alignment before 1960.
        assertEquals(eleven.getTimeInMillis(),
                ((Calendar) run("return intnx('hour', '01JAN1959:10:30:00'dt, 1);")).getTimeInMillis());
        // The span is only 40 seconds, yet it crosses one minute boundary at midnight, so it
        // counts as 1.
        assertEquals(1L, run("return intck('minute', '31DEC1959:23:59:30'dt, '01JAN1960:00:00:10'dt);"));
    }

    @Test
    void arrayEqualsComparesNullElements() throws Exception {
        // a becomes {missing, 2} against {1, 2}, so the arrays differ on the null first element.
        assertEquals(Boolean.FALSE, run("int a[]; a = {1, 2}; arr = {1, 2}; a[1] = .; return arrayequals(a, arr);"));
    }

    @Test
    void combOfALargeChosenCount() throws Exception {
        // comb(30, 25) equals comb(30, 5), which is 142506.
        assertEquals(142506L, run("return comb(30, 25);"));
    }

    @Test
    void truncRoundsTowardZero() throws Exception {
        assertEquals(-2.0, run("return trunc(-2.5);"));
    }

    @Test
    void skewnessWithTooFewValuesIsMissing() throws Exception {
        // Two non-missing values are too few for skewness, so it is missing. sum skips the missing
        // value, leaving 5.0.
        assertEquals(5.0, run("return sum(skewness(1, 2, .), 5);"));
    }

    @Test
    void likeWithADoubledEscape() throws Exception {
        // A doubled escape character matches one literal escape character.
        assertEquals(Boolean.TRUE, run("return like('a!b', 'a!!b', '!');"));
        // After Java unescaping the pattern is a\\b\% with escape '\'. The pair matches one
        // backslash and \% matches a literal percent sign.
        assertEquals(Boolean.TRUE, run("return like('a\\b%', 'a\\\\b\\%', '\\');"));
    }

    @Test
    void scanOfWordZeroIsBlank() throws Exception {
        assertEquals(" ", run("return scan('a b c', 0);"));
    }

    @Test
    void yrdifFromMarchOfALeapYear() throws Exception {
        // Exactly one year from 01MAR2020 gives 1. Swapping the dates gives -1.
        assertEquals(1L, run("return yrdif('01MAR2020'd, '01MAR2021'd);"));
        assertEquals(-1L, run("return yrdif('01MAR2021'd, '01MAR2020'd);"));
    }

    @Test
    void catxSkipsAllBlankValues() throws Exception {
        // The blank-only argument is skipped entirely, so only one separator is placed, between a
        // and b.
        assertEquals("a-b", run("return catx('-', 'a', '  ', 'b');"));
    }

    @Test
    void arrayUniqueOfASortedArrayWithANullElement() throws Exception {
        // The array is {missing, 2, 2}. Dropping the duplicate 2 leaves the null first and one 2
        // after it.
        run("arr = {1, 2, 2}; arr[1] = .; arrayunique(arr, true);");
        assertEquals(Arrays.asList(null, 2L), value("arr"));
    }
}
