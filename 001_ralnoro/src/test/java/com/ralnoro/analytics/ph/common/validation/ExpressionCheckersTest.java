/*
 * Runs TransitionExpressionChecker, which takes a shared results list, a flow name, the variables
 * in scope and an optional function table. Each check call returns null for a valid transition
 * rule, or the semantic exception for an invalid one. For an invalid rule it also appends an
 * InvalidTransitionExpression to the list, and that result's English message quotes the flow, the
 * transition and the rule text.
 */
package com.ralnoro.analytics.ph.common.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionSignatureInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.WriteOperationsInvalidSemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.validation.results.InvalidTransitionExpression;
import com.ralnoro.analytics.ph.common.validation.util.TransitionExpressionChecker;

/** The expression checkers the working-set validator runs, with their localized result messages. */
class ExpressionCheckersTest {

    /**
     * A single Int variable x is the only name the rules below may use.
     */
    private static List<VariableDefinitionType> variables() {
        VariableDefinitionType x = new VariableDefinitionType();
        x.setName("x");
        x.setType(DataTypes.INT);
        return List.of(x);
    }

    @Test
    void transitionCheckerReportsLocalizedResults() {
        List<ValidationResult> results = new ArrayList<ValidationResult>();
        TransitionExpressionChecker checker = new TransitionExpressionChecker(results, "Flow1", variables(), new FunctionTable());

        // The ge and ^= comparisons joined by and form a Boolean rule, so nothing is returned and
        // nothing is added to results.
        assertNull(checker.check("Fork", "T1", "x ge 3 and x ^= 7"));
        // The rule x = 3 is expected back as a WriteOperationsInvalidSemanticException, and it is
        // the only failure that reaches the list.
        assertInstanceOf(WriteOperationsInvalidSemanticException.class, checker.check("Fork", "T2", "x = 3"));
        assertEquals(1, results.size());
        InvalidTransitionExpression result = (InvalidTransitionExpression) results.get(0);
        String message = result.getMessage(Locale.ENGLISH);
        assertFalse(message.contains("NOT FOUND"), message);
        assertTrue(message.contains("Flow1") && message.contains("T2") && message.contains("x = 3"), message);
    }

    @Test
    void signatureErrorsAreReportedWithoutAFunctionTable() {
        List<ValidationResult> results = new ArrayList<ValidationResult>();
        // With null in place of the function table, calling upcase with three arguments must still
        // fail with a signature exception and record one result.
        TransitionExpressionChecker checker = new TransitionExpressionChecker(results, "Flow1", variables(), null);
        assertInstanceOf(FunctionSignatureInvalidSemanticException.class, checker.check("Fork", "T1", "upcase(1, 2, 3) eq 'A'"));
        assertEquals(1, results.size());
    }
}
