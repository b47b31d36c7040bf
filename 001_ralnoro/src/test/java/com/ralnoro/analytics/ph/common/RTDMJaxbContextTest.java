/*
 * Checks RTDMJaxbContext from both directions. Its marshaller and unmarshaller must carry a flow
 * definition and a test event out to XML bytes and back unchanged. Its unmarshaller must refuse a
 * document with an element the schema does not allow, and raise an RTDMException whose message
 * names that element. The context and object factory are instance fields, so JUnit builds them
 * again for each test method.
 */
package com.ralnoro.analytics.ph.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.RTDMException;

import com.ralnoro.analytics.ph.common.jaxb.Body;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;

class RTDMJaxbContextTest {
    private final RTDMJaxbContext context = new RTDMJaxbContext();
    private final ObjectFactory factory = new ObjectFactory();

    /**
     * Marshals to an in-memory byte stream and feeds those exact bytes to the unmarshaller, so
     * both halves run in one call. The caller casts the result to the type it expects back.
     */
    private Object roundTrip(Object jaxbObject) {
        byte[] xml = context.getMarshaller().marshal(jaxbObject).toByteArray();
        return context.getUnmarshaller().unmarshal(new ByteArrayInputStream(xml));
    }

    @Test
    void flowDefinitionAndEventSurviveAValidatedRoundTrip() throws Exception {
        FlowDefinition flow = factory.createFlowDefinition();
        flow.setName("Flow1");
        flow.setEventName("Event1");
        // The timestamp carries milliseconds and an explicit UTC zone. The later equality check
        // therefore covers the whole calendar value, fraction and zone included.
        flow.setCreated(DatatypeFactory.newInstance().newXMLGregorianCalendar("2026-01-02T03:04:05.000Z"));
        // The start node must be set before getStartNode() can be given a name.
        flow.setStartNode(factory.createForwardingNodeType());
        flow.getStartNode().setName("Start");
        VariableDefinitionType variable = factory.createVariableDefinitionType();
        variable.setName("count");
        variable.setType(DataTypes.INT);
        // The variable is added through the live list from getProcessVariables(), which is how it
        // ends up in the marshalled flow.
        flow.getProcessVariables().add(variable);

        FlowDefinition flowBack = (FlowDefinition) roundTrip(flow);
        assertEquals("Flow1", flowBack.getName());
        assertEquals("Event1", flowBack.getEventName());
        assertEquals("Start", flowBack.getStartNode().getName());
        assertEquals(flow.getCreated(), flowBack.getCreated());
        assertEquals(DataTypes.INT, flowBack.getProcessVariables().get(0).getType());

        // The event has a header identity plus a body with two data items. One item holds an
        // integer and the other an empty string element, so both value shapes get serialized.
        TestInput event = factory.createTestInput();
        event.setName("Event1");
        HeaderType header = factory.createHeaderType();
        header.setIdentity("corr-1");
        event.setHeader(header);
        Body body = factory.createBody();
        DataType number = factory.createDataType();
        number.setName("count");
        Int value = factory.createInt();
        value.setVal(42L);
        number.setInt(value);
        DataType text = factory.createDataType();
        text.setName("label");
        // The string element is set but given no value. After the round trip it must still count
        // as set while its value reads null, so "present but empty" must stay distinct from
        // "absent".
        text.setString(factory.createString());
        body.getData().add(number);
        body.getData().add(text);
        event.setBody(body);

        TestInput eventBack = (TestInput) roundTrip(event);
        assertEquals("corr-1", eventBack.getHeader().getIdentity());
        // The first body item keeps both its position and its long value 42.
        assertEquals(42L, eventBack.getBody().getData().get(0).getInt().getVal());
        assertTrue(eventBack.getBody().getData().get(1).isSetString());
        assertNull(eventBack.getBody().getData().get(1).getString().getVal());
    }

    @Test
    void aDocumentTheSchemaRejectsIsReportedWithItsValidationErrors() {
        // The root element and namespace make this look like a flow definition. The unknown child
        // element is what the schema rejects during unmarshalling.
        String xml = "<FlowDefinition xmlns=\"urn:ralnoro:ph:rttypes\" name=\"F\"><notInSchema/></FlowDefinition>";
        RTDMException thrown = assertThrows(RTDMException.class, () -> context.getUnmarshaller()
                .unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        // Each assertion passes the whole message as its failure text, so a mismatch shows what
        // was actually reported. The message must contain the fatal-error marker text and the
        // offending element's name.
        assertTrue(thrown.getMessage().contains("[ Fatal Error ] In Unknown"), thrown.getMessage());
        assertTrue(thrown.getMessage().contains("notInSchema"), thrown.getMessage());
    }
}
