/*
 * Builds a DS2CompiledPackage from DS2 package source text and checks what it reads out. This
 * covers the package name, each method header with its return type and typed parameters, and the
 * offset of a token in the stored code. The source mixes a block comment, a quoted package name
 * with options, declarations, doubled quotes inside a string and a method without a return type.
 * This gives the lexer and parser several forms to get past.
 */
package com.ralnoro.analytics.ph.common.exp.DS2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading method signatures out of a DS2 package source (DS2Lexer + the hand-kept DS2Parser). */
class DS2CompiledPackageTest {

    @Test
    void methodSignaturesAreReadFromThePackageSource() {
        String source = "/* scoring */ package \"Score Pkg\" / overwrite=yes;\n"
                + "  dcl double q; dcl varchar(8) w;\n"
                + "  method \"Score\"(double x, in_out varchar(20) s,\n"
                + "                 int n, package tap_table t) returns double;\n"
                + "    q = x * 2.5 + n; s = 'it''s'; return q;\n"
                + "  end;\n"
                + "  method init(); w = \"x\"; end;\n"
                + "endpackage;\n";
        DS2CompiledPackage pkg = new DS2CompiledPackage(source);

        // The quoted package name is returned with its double quotes still on.
        assertEquals("\"Score Pkg\"", pkg.getPackageName());
        List<ASTMethodHeader> methods = pkg.getMethodDefinitions();
        // Only the two method headers count. The dcl statements and method bodies add no entries.
        assertEquals(2, methods.size());
        ASTMethodHeader score = methods.get(0);
        assertEquals(27, score.getReturnType().getType()); // DOUBLE
        List<ASTParameter> params = score.getParameters();
        assertEquals(4, params.size());
        assertEquals("x", params.get(0).getName());
        assertEquals(38, params.get(1).getDataType().getType()); // VARCHAR(20)
        // The declared length 20 of the in_out varchar parameter is read as its size.
        assertEquals(20L, params.get(1).getDataType().getSize());
        assertTrue(params.get(1).isInOut());
        assertEquals(29, params.get(2).getDataType().getType()); // INT
        assertEquals(16, params.get(3).getDataType().getType()); // PACKAGE tap_table
        assertEquals("init", methods.get(1).getName());
        // init declares no returns clause, so its return type is null rather than a type node.
        assertNull(methods.get(1).getReturnType());
        // Both sides are offsets into getDS2Code(), not into the source string. They can only
        // agree if findToken reports positions in that stored text.
        assertEquals(pkg.getDS2Code().indexOf("endpackage"), pkg.findToken(7, -1)); // ENDPACKAGE, comments removed
    }
}
