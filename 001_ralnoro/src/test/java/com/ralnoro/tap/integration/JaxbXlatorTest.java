/*
 * Tests JaxbXlator, which translates between the JAXB event and response types and the client
 * domain classes EventData, EventResponseData, Data and Table. Each case parses XML with
 * RTDMJaxbContext, translates it with fromJAXB and checks the domain values. It then translates
 * them back with toJAXB and compares the XML written from both sides, so a field lost or changed
 * in either direction fails the test. The last test covers input that fromJAXB refuses with an
 * IllegalArgumentException.
 */
package com.ralnoro.tap.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.tap.client.domain.Data;
import com.ralnoro.tap.client.domain.DataType;
import com.ralnoro.tap.client.domain.EventData;
import com.ralnoro.tap.client.domain.EventResponseData;
import com.ralnoro.tap.client.domain.Table;

class JaxbXlatorTest {
    /**
     * The event namespace plus the XML Schema instance namespace that xsi:nil needs.
     */
    private static final String NS = "xmlns=\"urn:ralnoro:ph:rttypes\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    /**
     * A single timestamp, so round trips can compare exact strings.
     */
    private static final String T = "2026-03-01T10:00:00.000Z";

    private final RTDMJaxbContext context = new RTDMJaxbContext();
    private final JaxbXlator xlator = new JaxbXlator();

    private Object read(String xml) {
        return context.getUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Writes without formatting, so comparisons depend only on content.
     */
    private String write(Object jaxb) {
        return new String(context.getUnformattedMarshaller().marshal(jaxb).toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Copies the translated event into a TestInput, so it is written with the same root element as
     * the parsed document and the two strings can be compared.
     */
    private String writeEvent(EventType event) {
        TestInput input = new TestInput();
        input.setName(event.getName());
        input.setHeader(event.getHeader());
        input.setBody(event.getBody());
        return write(input);
    }

    @Test
    void simulationEventWithArraysAndTablesTranslatesBothWays() {
        // Covers each kind of value: a single Int, a Boolean array with items, a nil String array,
        // an empty Float array, a DateTime, a table with one column of each scalar type, and a
        // table array holding one table and one empty item.
        TestInput in = (TestInput) read("<TestInput " + NS + " name=\"Offer\"><header><identity>c-1</identity>"
                + "<clientTimeZoneID>America/New_York</clientTimeZoneID><SimulationDate><date>" + T + "</date>"
                + "<timeZoneID>UTC</timeZoneID></SimulationDate></header><body>"
                + "<data name=\"count\"><Int><val>42</val></Int></data>"
                + "<data name=\"flags\"><BooleanArray><val><item>true</item><item>false</item></val></BooleanArray></data>"
                + "<data name=\"tags\"><StringArray><val xsi:nil=\"true\"/></StringArray></data>"
                + "<data name=\"scores\"><FloatArray><val/></FloatArray></data>"
                + "<data name=\"when\"><DateTime><val>" + T + "</val></DateTime></data>"
                + "<data name=\"offers\"><Table><val><column name=\"ok\" type=\"Boolean\"/><column name=\"n\" type=\"Int\"/>"
                + "<column name=\"x\" type=\"Float\"/><column name=\"at\" type=\"DateTime\"/><column name=\"s\" type=\"String\"/>"
                + "<row><col><Boolean><val>true</val></Boolean></col><col><Int><val>7</val></Int></col>"
                + "<col><Float><val>1.5</val></Float></col><col><DateTime><val>" + T + "</val></DateTime></col>"
                + "<col><String><val>a</val></String></col></row></val></Table></data>"
                + "<data name=\"history\"><TableArray><val><item><column name=\"s\" type=\"String\"/>"
                + "<row><col><String><val>b</val></String></col></row></item><item/></val></TableArray></data>"
                + "</body></TestInput>");

        EventData event = xlator.fromJAXB(in);
        assertEquals("Offer", event.getName());
        assertEquals("c-1", event.getId());
        assertEquals("America/New_York", event.getClientTimeZoneId());
        // A SimulationDate in the header makes the event a simulation and supplies both its date
        // and its time zone.
        assertTrue(event.isSimulation());
        assertEquals(T, event.getSimulDate().toXMLFormat());
        assertEquals("UTC", event.getSimulTimeZoneId());
        // Body keys keep document order, which the round trip needs to write elements in the same
        // order.
        assertEquals(List.of("count", "flags", "tags", "scores", "when", "offers", "history"), List.copyOf(event.getBody().keySet()));
        Data count = event.getBody().get("count");
        assertEquals(DataType.INT, count.getType());
        assertFalse(count.isArray());
        // Int values come back as Long.
        assertEquals(42L, count.getValue());
        assertEquals(List.of(true, false), event.getBody().get("flags").getValue());
        // A nil val gives null while an empty val gives an empty list; the round trip must keep
        // the two apart.
        assertNull(event.getBody().get("tags").getValue());
        assertEquals(List.of(), event.getBody().get("scores").getValue());
        Table offers = (Table) event.getBody().get("offers").getValue();
        assertEquals(DataType.DATETIME, offers.getColumns().get(3).getType());
        // Cells come in column order as Boolean, Long, Double, the same calendar object as the
        // body's DateTime element (index 4), and String.
        assertEquals(List.of(true, 7L, 1.5, in.getBody().getData().get(4).getDateTime().getVal(), "a"), offers.getRows().get(0));
        List<?> history = (List<?>) event.getBody().get("history").getValue();
        // The empty item still counts as a second entry.
        assertEquals(2, history.size());
        assertEquals(List.of(List.of("b")), ((Table) history.get(0)).getRows());

        // Identical XML after translating there and back shows nothing was lost or reordered.
        assertEquals(write(in), writeEvent(xlator.toJAXB(event)));
    }

    @Test
    void responseAndPlainEventTranslateBothWays() {
        // A response with correlation id, start and completion times, Int and DateTime arrays, a
        // nil table, a nil table array and three scalars.
        TestOutput out = (TestOutput) read("<TestOutput " + NS + " name=\"Offer\"><header><correlationId>c-1</correlationId>"
                + "<startTime>" + T + "</startTime><completionTime>2026-03-01T10:00:01.000Z</completionTime></header><body>"
                + "<data name=\"ids\"><IntArray><val><item>1</item><item>2</item></val></IntArray></data>"
                + "<data name=\"at\"><DateTimeArray><val><item>" + T + "</item></val></DateTimeArray></data>"
                + "<data name=\"best\"><Table><val xsi:nil=\"true\"/></Table></data>"
                + "<data name=\"all\"><TableArray><val xsi:nil=\"true\"/></TableArray></data>"
                + "<data name=\"label\"><String><val>x</val></String></data>"
                + "<data name=\"rate\"><Float><val>0.25</val></Float></data>"
                + "<data name=\"ok\"><Boolean><val>false</val></Boolean></data></body></TestOutput>");

        EventResponseData response = xlator.fromJAXB(out);
        assertEquals("c-1", response.getId());
        assertEquals(T, response.getStartTime().toXMLFormat());
        assertEquals("2026-03-01T10:00:01.000Z", response.getEndTime().toXMLFormat());
        assertEquals(List.of(1L, 2L), response.getBody().get("ids").getValue());
        assertNull(response.getBody().get("best").getValue());

        // The response type is copied into a TestOutput for the same reason events are copied into
        // a TestInput.
        EventResponseType back = xlator.toJAXB(response);
        TestOutput written = new TestOutput();
        written.setName(back.getName());
        written.setHeader(back.getHeader());
        written.setBody(back.getBody());
        assertEquals(write(out), write(written));

        // Without a SimulationDate the event is no simulation, and toJAXB must leave the
        // simulation date unset or the written XML would differ.
        TestInput plain = (TestInput) read("<TestInput " + NS + " name=\"E\"><header><identity>c-2</identity>"
                + "<clientTimeZoneID>UTC</clientTimeZoneID></header><body/></TestInput>");
        EventData event = xlator.fromJAXB(plain);
        assertFalse(event.isSimulation());
        assertFalse(xlator.toJAXB(event).getHeader().isSetSimulationDate());
        assertEquals(write(plain), writeEvent(xlator.toJAXB(event)));
    }

    @Test
    void elementsWithoutAValueOrOfTypeAnyAreRejected() {
        // An empty header is accepted, so only the body decides these failures.
        String start = "<TestInput " + NS + " name=\"E\"><header/><body>";
        String end = "</body></TestInput>";
        // A data element with no value type, and a table cell with no value, both fail with "Type
        // not set."; a column of type Any fails with the message "ANY".
        IllegalArgumentException noValue = assertThrows(IllegalArgumentException.class,
                () -> xlator.fromJAXB((EventType) read(start + "<data name=\"x\"/>" + end)));
        assertEquals("Type not set.", noValue.getMessage());
        IllegalArgumentException emptyCell = assertThrows(IllegalArgumentException.class,
                () -> xlator.fromJAXB((EventType) read(start + "<data name=\"t\"><Table><val><column name=\"s\" type=\"String\"/>"
                        + "<row><col/></row></val></Table></data>" + end)));
        assertEquals("Type not set.", emptyCell.getMessage());
        IllegalArgumentException any = assertThrows(IllegalArgumentException.class,
                () -> xlator.fromJAXB((EventType) read(start + "<data name=\"t\"><Table><val><column name=\"v\" type=\"Any\"/>"
                        + "</val></Table></data>" + end)));
        assertEquals("ANY", any.getMessage());
    }
}
