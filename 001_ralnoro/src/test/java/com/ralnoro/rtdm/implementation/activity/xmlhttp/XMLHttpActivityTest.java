/*
 * Starts an embedded HTTP server on a free loopback port, whose handler order plays an order
 * service, then points an HttpResource at it and drives XMLHttpActivity's Place method through one
 * handle shared by every test. activity builds the method definition in code: a POST to
 * /orders/{id} whose body is the request prototype with inputs written in by XPath, and whose
 * outputs are read back from the XML receipt by XPath. serve must run before any test, and stop
 * releases the handle and stops the server after all of them.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.HTTPConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.HTTPConnectionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.resource.HttpResource;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XML-over-HTTP activity calls a service on 127.0.0.1 through an HTTP connection resource:
 * URI template inputs, a request body made from the prototype, outputs read from the XML reply.
 */
class XMLHttpActivityTest {
    /**
     * Namespace of the order and receipt elements, shared by the prototype, the XPaths and the
     * handler's DOM lookups.
     */
    private static final String O = "urn:test:order";
    private static HttpServer server;
    private static HttpResource resource;
    private static HttpResourceHandle handle;

    @BeforeAll
    static void serve() throws IOException {
        // Port 0 lets the system pick a free port; the resource URI is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shop/orders/", XMLHttpActivityTest::order);
        server.start();
        HTTPConnectionType connection = new HTTPConnectionType();
        // The base URI ends at /shop, and the method's /orders/{id} is appended to it, giving the
        // path that the /shop/orders/ context serves.
        connection.setURI("http://127.0.0.1:" + server.getAddress().getPort() + "/shop");
        connection.getConnectionProperties().add(property("http.connection.timeout", "2000"));
        HTTPConnectionResource metadata = new HTTPConnectionResource();
        metadata.setName("Shop");
        metadata.setHTTPConnection(connection);
        resource = new HttpResource(metadata);
        // A single handle is taken from the pool here and reused by every test until stop releases
        // it.
        handle = (HttpResourceHandle) resource.acquire(resource.initializePool());
    }

    @AfterAll
    static void stop() {
        resource.releasePool(handle);
        server.stop(0);
    }

    private static void order(HttpExchange ex) throws IOException {
        // getPath returns the decoded path, so an id sent as "A 7" arrives with its space intact.
        String id = ex.getRequestURI().getPath().substring("/shop/orders/".length());
        // A 404 for id "missing" drives the error test, and the Accept check makes every other
        // test fail unless the activity asks for application/xml.
        if (id.equals("missing") || !ex.getRequestHeaders().getFirst("Accept").contains("application/xml")) {
            reply(ex, 404, "");
            return;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document req = dbf.newDocumentBuilder().parse(ex.getRequestBody());
            // An item that has content cannot be nil.
            if (((Element) req.getElementsByTagNameNS(O, "item").item(0)).hasAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) {
                throw new IllegalArgumentException("nil item");
            }
            String sku = req.getElementsByTagNameNS(O, "sku").item(0).getTextContent();
            // qty lives in its own namespace, matching the q prefix declared inside the prototype.
            long qty = Long.parseLong(req.getElementsByTagNameNS("urn:test:qty", "qty").item(0).getTextContent());
            // For qty 4 the receipt carries total 12, price 6.0 and ok true, plus a fixed shipped
            // value of 3 and two tag elements.
            reply(ex, 200, "<o:receipt xmlns:o='" + O + "'><o:id>" + id + "</o:id><o:sku>" + sku.toUpperCase() + "</o:sku>"
                    + "<o:total>" + qty * 3 + "</o:total><o:price>" + qty * 1.5 + "</o:price><o:ok>" + (qty > 1) + "</o:ok>"
                    + "<o:shipped>3</o:shipped><o:at>2021-03-04T05:06:07.5Z</o:at><o:tag>" + sku + "</o:tag><o:tag>x" + qty + "</o:tag></o:receipt>");
        } catch (Exception e) {
            // Any failure in parsing or in the element lookups becomes a 400 with an empty body.
            reply(ex, 400, "");
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static PropertyType property(String name, String value) {
        PropertyType p = new PropertyType();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    private static ParameterDefinitionType parameter(String name, DataTypes type, boolean array, String httpType, String location,
            PropertyType... more) {
        ParameterDefinitionType p = new ParameterDefinitionType();
        p.setName(name);
        p.setType(type);
        p.setArray(array);
        // Every parameter carries a kind, URI or BODY, and a location: a template name for URI, or
        // an XPath using the prototype's prefixes for BODY.
        p.getProperties().add(property("$HttpParameterType", httpType));
        p.getProperties().add(property("$Location", location));
        p.getProperties().addAll(List.of(more));
        return p;
    }

    private static XMLHttpActivity activity() {
        ActivityMethodDefinitionType place = new ActivityMethodDefinitionType();
        place.setName("Place");
        place.getProperties().add(property("$HttpMethod", "POST"));
        place.getProperties().add(property("$RequestURI", "/orders/{id}"));
        // The ? and 0 in the prototype are placeholders that the body inputs overwrite.
        place.getProperties().add(property("$RequestPrototype", "<o:order xmlns:o='" + O + "'><o:item ref='?'><o:sku>?</o:sku>"
                + "<q:qty xmlns:q='urn:test:qty'>0</q:qty></o:item></o:order>"));
        place.getInputParameters().add(parameter("id", DataTypes.STRING, false, "URI", "id"));
        place.getInputParameters().add(parameter("sku", DataTypes.STRING, false, "BODY", "/o:order/o:item/o:sku/text()"));
        place.getInputParameters().add(parameter("qty", DataTypes.INT, false, "BODY", "/o:order/o:item/q:qty/text()"));
        place.getInputParameters().add(parameter("ref", DataTypes.STRING, false, "BODY", "/o:order/o:item/@ref"));
        place.getOutputParameters().add(parameter("id", DataTypes.STRING, false, "BODY", "/o:receipt/o:id/text()"));
        place.getOutputParameters().add(parameter("sku", DataTypes.STRING, false, "BODY", "/o:receipt/o:sku/text()"));
        place.getOutputParameters().add(parameter("total", DataTypes.INT, false, "BODY", "/o:receipt/o:total/text()"));
        place.getOutputParameters().add(parameter("price", DataTypes.FLOAT, false, "BODY", "/o:receipt/o:price/text()"));
        place.getOutputParameters().add(parameter("ok", DataTypes.BOOLEAN, false, "BODY", "/o:receipt/o:ok/text()"));
        // $LongToDateTime reads the plain number 3 as a count of days from the epoch, which is 3 ×
        // 86,400,000 ms.
        place.getOutputParameters().add(parameter("shipped", DataTypes.DATETIME, false, "BODY", "/o:receipt/o:shipped/text()",
                property("$LongToDateTime", "<longToDate><offset>1970-01-01T00:00:00Z</offset><field>DAY</field></longToDate>")));
        place.getOutputParameters().add(parameter("at", DataTypes.DATETIME, false, "BODY", "/o:receipt/o:at/text()"));
        // The array output collects every matching tag element in document order.
        place.getOutputParameters().add(parameter("tags", DataTypes.STRING, true, "BODY", "/o:receipt/o:tag/text()"));
        ActivityDefinition definition = new ActivityDefinition();
        definition.setName("Orders");
        definition.getMethods().add(place);
        return new XMLHttpActivity(definition);
    }

    private static Payload request(String id, String sku, long qty) {
        Payload request = new Payload();
        request.setString("id", id);
        request.setString("sku", sku);
        request.setLong("qty", qty);
        // ref is derived from qty, for example "r4", and fills the item's ref attribute.
        request.setString("ref", "r" + qty);
        return request;
    }

    @Test
    void postsTheFilledPrototypeAndReadsTheReply() {
        // Traced through the handler: "A 7" travels in the URI and comes back, bolt comes back
        // upper-cased, and qty 4 gives total 12, price 6.0 and ok true.
        Payload reply = activity().execute(handle, "Orders", "Place", request("A 7", "bolt", 4));
        assertEquals("A 7", reply.getString("id"));
        assertEquals("BOLT", reply.getString("sku"));
        assertEquals(12L, reply.getLong("total"));
        assertEquals(6.0d, reply.getDouble("price"));
        assertEquals(Boolean.TRUE, reply.getBoolean("ok"));
        assertEquals(3 * 86_400_000L, reply.getCalendar("shipped").getTimeInMillis());
        // The fractional .5 second must survive as 500 ms.
        assertEquals(Instant.parse("2021-03-04T05:06:07.500Z").toEpochMilli(), reply.getCalendar("at").getTimeInMillis());
        assertEquals(List.of("bolt", "x4"), reply.getStringArray("tags"));
    }

    @Test
    void aNullAttributeValueIsSentEmptyWithoutNilOnItsElement() {
        Payload request = request("A 7", "bolt", 4);
        // With a null ref, the activity must send an empty attribute without marking the item nil,
        // or else the handler answers 400 and this call throws.
        request.setString("ref", null);
        assertEquals("BOLT", activity().execute(handle, "Orders", "Place", request).getString("sku"));
    }

    @Test
    void faultsOfTheCallAreErrors() {
        XMLHttpActivity activity = activity();
        // The 404 surfaces as an exception whose message is the status reason phrase.
        RTDMException status = assertThrows(RTDMException.class, () -> activity.execute(handle, "Orders", "Place", request("missing", "bolt", 1)));
        assertEquals("Not Found", status.getMessage());
        // A method name missing from the definition is rejected before any request, and the
        // message names both the method and the activity.
        RTDMException unknown = assertThrows(RTDMException.class, () -> activity.execute(handle, "Orders", "Cancel", request("1", "bolt", 1)));
        assertEquals("Cancel not defined in activity Orders", unknown.getMessage());
    }
}
