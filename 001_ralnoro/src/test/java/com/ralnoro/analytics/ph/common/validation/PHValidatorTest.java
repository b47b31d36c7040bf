/*
 * Covers PHValidator in two modes. Validating a working set or a single flow yields
 * ValidationResult objects with localized messages. Checking one transition rule, assignment or
 * code-node statement, as the editor does, yields ParserErrorType entries that carry a line and a
 * column. Flows and events are unmarshalled from XML strings through RTDMJaxbContext, so the
 * fixtures use the runtime schema's element and attribute names.
 */
package com.ralnoro.analytics.ph.common.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParserErrorType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.results.InvalidAssignmentStatement;
import com.ralnoro.analytics.ph.common.validation.results.InvalidTransitionExpression;

/** PHValidator over a working set, and the editor's one-expression checks with their positions. */
class PHValidatorTest {
    private static final String NS = "xmlns=\"urn:ralnoro:ph:rttypes\"";
    /**
     * A request-reply event whose request carries a Float amount and whose reply carries an Int
     * score.
     */
    private static final String EVENT = "<EventDefinition " + NS + " name=\"Quote\" type=\"REQUESTREPLY\" timeoutEnabled=\"false\">"
            + "<requestMessage><variables name=\"amount\" type=\"Float\"/></requestMessage>"
            + "<replyMessage><variables name=\"score\" type=\"Int\"/></replyMessage></EventDefinition>";
    /**
     * The flow holds two errors: the toAnswer rule concatenates Strings where a Boolean is needed,
     * and node Score assigns the String 'high' to the Int score. The start rule and the mappings
     * are valid.
     */
    private static final String FLOW = "<FlowDefinition " + NS + " name=\"QuoteFlow\" eventName=\"Quote\" timeoutEnabled=\"false\">"
            + "<startNode name=\"Start\"><transitions name=\"toScore\" destinationNodeName=\"Score\"><rule>true</rule></transitions></startNode>"
            + "<assignmentNodes name=\"Score\">"
            + "<transitions name=\"toAnswer\" destinationNodeName=\"Answer\"><rule>name || '!'</rule></transitions>"
            + "<assignments processVariableName=\"score\"><expr>'high'</expr></assignments></assignmentNodes>"
            + "<replyNodes name=\"Answer\"><replyMappings caller=\"score\" callee=\"score\"/></replyNodes>"
            + "<processVariables name=\"amount\" type=\"Float\"/><processVariables name=\"score\" type=\"Int\"/>"
            + "<processVariables name=\"name\" type=\"String\"/>"
            + "<requestMappings caller=\"amount\" callee=\"amount\"/></FlowDefinition>";

    /**
     * Unmarshals a fixture as UTF-8 through a new context on each call, and returns whichever root
     * object the XML declares.
     */
    private static Object read(String xml) {
        return new RTDMJaxbContext().getUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aWorkingSetsExpressionErrorsNameTheNodeAndTheProblem() {
        WorkingSet ws = new InMemoryWorkingSet("validation test");
        ws.addEvent((EventDefinition) read(EVENT));
        FlowDefinition flow = (FlowDefinition) read(FLOW);
        ws.addFlow(flow);

        // The index-based checks below rely on getErrors listing the transition error before the
        // assignment error.
        ValidationResultsHolder results = PHValidator.validate(ws);
        List<ValidationResult> errors = new ArrayList<ValidationResult>(results.getErrors());
        assertEquals(2, errors.size(), results.toString());
        assertTrue(errors.get(0) instanceof InvalidTransitionExpression);
        // In a transition rule the reported column is that of the last character: name || '!' is
        // 11 characters long and gives column 11, and name alone gives column 4.
        assertEquals("Flow \"QuoteFlow\", node \"Score\": the rule \"name || '!'\" of transition \"toAnswer\" is not valid: "
                + "Line 1, column 11: A Boolean was expected, but the expression is a String.", errors.get(0).getMessage(Locale.ENGLISH));
        assertTrue(errors.get(1) instanceof InvalidAssignmentStatement);
        // In assignments the column runs two past the last character: 'high' has 6 characters and
        // gives column 8, and amount + nosuch has 15 and gives column 17.
        assertTrue(errors.get(1).getMessage(Locale.ENGLISH).contains("node \"Score\": the assignment \"'high'\" to process variable "
                + "\"score\" is not valid: Line 1, column 8, at \"'high'\": A Integer was expected"), errors.get(1).getMessage());
        // Validating the flow alone, without the working set's event, also yields two results.
        assertEquals(2, PHValidator.validate(flow).size());
    }

    @Test
    void aCycleNamesOnlyTheNodesInTheLoop() {
        FlowDefinition flow = (FlowDefinition) read("<FlowDefinition " + NS + " name=\"LoopFlow\" eventName=\"Quote\" timeoutEnabled=\"false\">"
                + "<startNode name=\"Start\"><transitions name=\"toA\" destinationNodeName=\"A\"><rule>true</rule></transitions></startNode>"
                + "<assignmentNodes name=\"A\"><transitions name=\"toB\" destinationNodeName=\"B\"><rule>true</rule></transitions></assignmentNodes>"
                + "<assignmentNodes name=\"B\"><transitions name=\"toA\" destinationNodeName=\"A\"><rule>true</rule></transitions></assignmentNodes>"
                + "</FlowDefinition>");
        // Start leads into the loop but is not part of it, so the cycle names only A and B.
        assertEquals("[Flow \"LoopFlow\": its nodes form a cycle: [A, B].]", PHValidator.validate(flow).toString());
    }

    @Test
    void oneExpressionChecksGivePositionedParserErrors() {
        List<VariableDefinitionType> vars = ((FlowDefinition) read(FLOW)).getProcessVariables();
        // The variables come from the FLOW fixture, so score, name and amount are in scope. A null
        // function table is passed, and a rule joining an Int comparison and a String comparison
        // with and is Boolean.
        assertTrue(PHValidator.validateTransitionExpression(Locale.ENGLISH, "score ge 3 and name ^= ''", vars, null).isEmpty());
        assertError(PHValidator.validateTransitionExpression(Locale.ENGLISH, "name", vars, null), 1, 4, "A Boolean was expected");
        assertError(PHValidator.validateAssignmentStatement(Locale.ENGLISH, "score", "amount + nosuch", vars, null),
                1, 17, "\"nosuch\": The name is not defined.");
        // A code node may declare a local such as int i and assign to it as well as to process
        // variables.
        assertTrue(PHValidator.validateCodeNodeStatement(Locale.ENGLISH, "int i; i = score; name = 'x';", vars, null).isEmpty());
        // a syntax error carries its position in the message only; line 1 is the "do;" the code node is wrapped in
        assertError(PHValidator.validateCodeNodeStatement(Locale.ENGLISH, "score = 1;\nif score > then score = 2;", vars, null),
                -1, -1, "line 3:11: no viable alternative at input 'then'");
    }

    /**
     * Requires exactly one error and compares line and column as one string, so a failure shows
     * both. The message is matched by substring.
     */
    private static void assertError(List<ParserErrorType> errors, int line, int column, String message) {
        assertEquals(1, errors.size());
        assertEquals(line + ":" + column, errors.get(0).getLine() + ":" + errors.get(0).getColumn());
        assertTrue(errors.get(0).getDefaultMessage().contains(message), errors.get(0).getDefaultMessage());
    }
}
