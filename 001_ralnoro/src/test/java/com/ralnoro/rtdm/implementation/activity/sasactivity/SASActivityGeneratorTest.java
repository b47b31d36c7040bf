/*
 * Checks that SASActivityGenerator.generateActivity turns DS2 package source into an
 * ActivityDefinition, with method parameters split into inputs and outputs, and that unsupported
 * parameter types and syntax errors are rejected. A last test decodes an SDS reply into a variable
 * list with SDSEncoding.decode. Every generateActivity call passes null as its first argument.
 */
package com.ralnoro.rtdm.implementation.activity.sasactivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.ex.ANTLRSemanticException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;

/** A DS2 package's source read into an activity definition (DS2CompiledPackage + DS2ActivityReader). */
class SASActivityGeneratorTest {

    /**
     * Renders parameters as name:TYPE, adds [] for arrays and separates them with spaces; trim
     * removes the trailing space so expected strings can be written plainly.
     */
    private static String describe(List<ParameterDefinitionType> params) {
        StringBuilder out = new StringBuilder();
        for (ParameterDefinitionType p : params) {
            out.append(p.getName()).append(':').append(p.getType()).append(p.isArray() ? "[] " : " ");
        }
        return out.toString().trim();
    }

    @Test
    void aPackagesMethodsBecomeActivityMethods() {
        // Score's header shows the mapping: double becomes FLOAT, bigint becomes INT, package
        // tap_int_array becomes an INT array, and the in_out Band and table t move to the outputs.
        ActivityDefinition activity = SASActivityGenerator.generateActivity(null, "package \"Score Pkg\" / overwrite=yes;\n"
                + "  method \"Score\"(double x, in_out varchar(20) \"Band\", bigint n, package tap_int_array ns,\n"
                + "                 in_out package tap_sqltable t) returns double;\n"
                + "    return x;\n  end;\n  method init(); end;\nendpackage;\n");

        assertEquals("Score Pkg", activity.getName());
        assertEquals(DS2Activity.class.getName(), activity.getJavaClassName());
        assertEquals(SystemResourceTypes.JDBC_CONNECTION_RESOURCE, activity.getActivityResourceRequirements().get(0).getType());
        assertEquals("$SAS_Activity_Resource",
                activity.getActivityResourceRequirementToSystemResourceMappings().get(0).getSystemResourceName());
        assertEquals(2, activity.getMethods().size());
        ActivityMethodDefinitionType score = activity.getMethods().get(0);
        assertEquals("Score", score.getName());
        // IN_OUT parameters and the return value are the outputs
        assertEquals("x:FLOAT n:INT ns:INT[]", describe(score.getInputParameters()));
        assertEquals("Band:STRING t:TABLE _RETURN_VALUE:FLOAT", describe(score.getOutputParameters()));
        // ns is the third input, and its first property keeps the DS2 package type name it was
        // declared with.
        assertEquals("tap_int_array", score.getInputParameters().get(2).getProperties().get(0).getValue());
        assertEquals("init", activity.getMethods().get(1).getName());
        // init has no parameters and no return type, so it gets no outputs, not even a return
        // value.
        assertTrue(activity.getMethods().get(1).getOutputParameters().isEmpty());
    }

    @Test
    void unsupportedTypesAndBrokenHeadersAreRefused() {
        // Each refused parameter must produce a message naming the offending type.
        assertRefused("date d", "TYPE_DATE");
        assertRefused("binary(4) b", "TYPE_BINARY");
        assertRefused("package other o", "PACKAGE other");
        ANTLRSemanticException syntax = assertThrows(ANTLRSemanticException.class,
                () -> SASActivityGenerator.generateActivity(null, "package p; method m(double x; end; endpackage;"));
        assertTrue(syntax.getMessage().contains("1:28"), syntax.getMessage());
    }

    private static void assertRefused(String parameter, String named) {
        RTDMException e = assertThrows(RTDMException.class,
                () -> SASActivityGenerator.generateActivity(null, "package p; method m(" + parameter + "); end; endpackage;"));
        assertTrue(e.getMessage().contains(named), e.getMessage());
    }

    @Test
    void aMissingTableInAnSdsReplyLeavesTheOutputsAfterItInPlace() {
        VariableList out = VariableListLoader.createVariableList();
        VariableListLoader.add(out, new Variable("t", DataTypes.TABLE, false));
        VariableListLoader.add(out, new Variable("n", DataTypes.INT, false));
        // The entry for table t carries no table data, yet decoding must carry on so the later INT
        // output n still receives 5.
        SDSEncoding.decode("0^ok^2^t^0^Table^.^.^n^0^Int^5^", out);
        assertEquals(5L, out.getReference("n").getValue());
    }
}
