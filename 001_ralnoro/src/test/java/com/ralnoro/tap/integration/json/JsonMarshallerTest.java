/*
 * Tests JsonMarshaller in both directions: reading a JSON request into an EventType against a
 * fixed event definition, and writing an EventResponseType back as JSON. Every read goes through a
 * definition of twelve request parameters covering each scalar type, its array form and tables.
 * The round-trip test feeds the written outputs back against the same INPUTS text, so what is read
 * and what is written must agree value for value. Malformed requests are checked by the error code
 * carried in SASDSDataJsonParseException.
 */
package com.ralnoro.tap.integration.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.MessageType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.integration.json.SASDSDataJsonParseException.ErrorCode;

class JsonMarshallerTest {
    private static final String T = "2026-03-01T10:00:00.000Z";
    /**
     * Inputs for all twelve declared parameters, in declaration order. The offers table gives its
     * metadata object first and then its data rows; history is an array holding one such table.
     * The "NaN" item in rates is a string standing for a floating-point value.
     */
    private static final String INPUTS = "{\"count\":42,\"rate\":0.5,\"ok\":true,\"label\":\"x\",\"when\":\"" + T + "\","
            + "\"ids\":[1,2],\"flags\":[true,false],\"rates\":[1.5,\"NaN\"],\"names\":[\"a\",\"b\"],\"times\":[\"" + T + "\"],"
            + "\"offers\":[{\"metadata\":[{\"n\":\"integer\"},{\"s\":\"string\"},{\"at\":\"dateTime\"},{\"x\":\"decimal\"},{\"ok\":\"boolean\"}]},"
            + "{\"data\":[[7,\"a\",\"" + T + "\",2.5,false],[8,\"b\",\"" + T + "\",3.0,true]]}],"
            + "\"history\":[[{\"metadata\":[{\"s\":\"string\"}]},{\"data\":[[\"c\"]]}]]}";

    private final ObjectFactory factory = new ObjectFactory();
    private final JsonMarshaller marshaller = new JsonMarshaller();
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds a fresh definition on each call. A parameter is an array when its third entry is
     * non-empty, so "[]" marks array parameters and "" marks scalars.
     */
    private EventDefinition definition() {
        EventDefinition event = factory.createEventDefinition();
        event.setName("Offer");
        MessageType request = factory.createMessageType();
        String[][] parameters = {{"count", "INT", ""}, {"rate", "FLOAT", ""}, {"ok", "BOOLEAN", ""}, {"label", "STRING", ""},
                {"when", "DATETIME", ""}, {"ids", "INT", "[]"}, {"flags", "BOOLEAN", "[]"}, {"rates", "FLOAT", "[]"},
                {"names", "STRING", "[]"}, {"times", "DATETIME", "[]"}, {"offers", "TABLE", ""}, {"history", "TABLE", "[]"}};
        for (String[] p : parameters) {
            ParameterDefinitionType parameter = factory.createParameterDefinitionType();
            parameter.setName(p[0]);
            parameter.setType(DataTypes.valueOf(p[1]));
            parameter.setArray(!p[2].isEmpty());
            request.getVariables().add(parameter);
        }
        event.setRequestMessage(request);
        return event;
    }

    /**
     * Each read parses the UTF-8 bytes of the given text against a new definition(), so no state
     * is shared between reads.
     */
    private EventType read(String json) throws Exception {
        return marshaller.read(definition(), new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void requestInputsReadIntoTheEventAndWriteBackAsResponseOutputs() throws Exception {
        // INPUTS.substring(1) drops INPUTS' opening brace, so the undeclared entry becomes the
        // first member of the same inputs object. Neither it nor the "other" object shows up in
        // the outputs compared below, so both are skipped on read.
        EventType event = read("{\"version\":1,\"correlationId\":\"c-1\",\"clientTimeZone\":\"America/New_York\","
                + "\"simulationDateTime\":{\"dateTime\":\"" + T + "\",\"timeZone\":\"UTC\"},\"other\":{\"skipped\":[1,{}]},"
                + "\"inputs\":" + "{\"undeclared\":{\"a\":[1]}," + INPUTS.substring(1) + "}");
        assertEquals("Offer", event.getName());
        assertEquals("c-1", event.getHeader().getIdentity());
        assertEquals("America/New_York", event.getHeader().getClientTimeZoneID());
        assertEquals(T, event.getHeader().getSimulationDate().getDate().toXMLFormat());
        // One data item per declared parameter, in declaration order: index 0 is count, 7 is rates
        // and 10 is offers.
        assertEquals(12, event.getBody().getData().size());
        assertEquals(42L, event.getBody().getData().get(0).getInt().getVal());
        // The string "NaN" comes back as Double.NaN. The assertion passes because JUnit treats two
        // NaNs as equal, which == would not.
        assertEquals(Double.NaN, event.getBody().getData().get(7).getFloatArray().getVal().getItem().get(1));
        TableType offers = event.getBody().getData().get(10).getTable().getVal();
        // Column 2 is the "at" column, declared "dateTime" in the metadata.
        assertEquals(DataTypes.DATETIME, offers.getColumn().get(2).getType());
        assertEquals(2, offers.getRow().size());

        EventResponseType response = factory.createEventResponseType();
        response.setHeader(factory.createHeaderResponseType());
        response.getHeader().setCorrelationId("c-1");
        response.getHeader().setStartTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(T));
        response.getHeader().setCompletionTime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2026-03-01T10:00:01.000Z"));
        // Reusing the request body as the response body makes the written outputs equal the
        // original inputs.
        response.setBody(event.getBody());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marshaller.write(response, out);

        // The expected document holds only version, correlationId, both timestamps and outputs.
        // Comparing whole trees means any extra field written would fail the test.
        ObjectNode expected = (ObjectNode) mapper.readTree("{\"version\":1,\"correlationId\":\"c-1\",\"startTimestamp\":\"" + T
                + "\",\"endTimestamp\":\"2026-03-01T10:00:01.000Z\"}");
        expected.set("outputs", mapper.readTree(INPUTS));
        assertEquals(expected, mapper.readTree(out.toByteArray()));
    }

    @Test
    void aResponseWithoutCorrelationIdLeavesTheFieldOut() throws Exception {
        EventResponseType response = factory.createEventResponseType();
        response.setHeader(factory.createHeaderResponseType());
        response.getHeader().setStartTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(T));
        response.getHeader().setCompletionTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(T));
        // An empty body must still produce an outputs object, only with no members.
        response.setBody(factory.createBody());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marshaller.write(response, out);
        JsonNode written = mapper.readTree(out.toByteArray());
        assertFalse(written.has("correlationId"));
        assertEquals(0, written.get("outputs").size());
    }

    @Test
    void requestsMissingRequiredPartsOrWithBadValuesAreRejectedWithTheirCode() {
        // Every case below except the time-zone ones carries this valid zone, so each case lacks
        // or breaks exactly one part.
        String tz = "\"clientTimeZone\":\"UTC\"";
        // Covers, in order: version missing, version other than 1, zone missing, unknown zone,
        // inputs missing, and simulation time without its zone. Then tables with data before
        // metadata, a row wider than the one-column metadata, and an array type ("integerArray")
        // used as a column type.
        Object[][] cases = {
                {"{" + tz + ",\"inputs\":{}}", ErrorCode.VERSION_EXPECTED},
                {"{\"version\":2," + tz + ",\"inputs\":{}}", ErrorCode.VERSION_OUT_OF_BOUNDS},
                {"{\"version\":1,\"inputs\":{}}", ErrorCode.CLIENT_TIME_ZONE_ID_EXPECTED},
                {"{\"version\":1,\"clientTimeZone\":\"Nowhere/Else\",\"inputs\":{}}", ErrorCode.CLIENT_TIME_ZONE_ID_INVALID},
                {"{\"version\":1," + tz + "}", ErrorCode.INPUTS_EXPECTED},
                {"{\"version\":1," + tz + ",\"simulationDateTime\":{\"dateTime\":\"" + T + "\"},\"inputs\":{}}", ErrorCode.SIM_TIME_ZONE_EXPECTED},
                {"{\"version\":1," + tz + ",\"inputs\":{\"offers\":[{\"data\":[[1]]}]}}", ErrorCode.TABLE_METADATA_EXPECTED},
                {"{\"version\":1," + tz + ",\"inputs\":{\"offers\":[{\"metadata\":[{\"n\":\"integer\"}]},{\"data\":[[1,2]]}]}}", ErrorCode.TABLE_COLUMN_MISMATCH},
                {"{\"version\":1," + tz + ",\"inputs\":{\"offers\":[{\"metadata\":[{\"n\":\"integerArray\"}]},{\"data\":[]}]}}", ErrorCode.NON_ARRAY_DATA_TYPE_EXPECTED},
        };
        for (Object[] c : cases) {
            // The request text is passed as the failure message, so a failing case names itself.
            SASDSDataJsonParseException thrown = assertThrows(SASDSDataJsonParseException.class, () -> read((String) c[0]), (String) c[0]);
            assertEquals(c[1], thrown.getCode(), (String) c[0]);
        }
    }
}
