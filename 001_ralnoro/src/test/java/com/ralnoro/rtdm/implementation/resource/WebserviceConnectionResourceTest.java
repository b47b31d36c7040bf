/*
 * Tests WebserviceConnectionResource against an in-process HTTP server that is started once for
 * the class and shared by every test. `serve` registers a handler for each path. One serves a WSDL
 * whose endpoint points back at `/calc`, and one computes SOAP replies from the request body. A
 * variant WSDL pulls in two schemas that import each other. Each test builds a resource through
 * `resource`, takes a WSClient from `acquire(initializePool())` and hands it back through
 * `releasePool` in a finally block. `serve` must run first, because `resource` and the WSDL
 * handlers read `base` when they run.
 */
package com.ralnoro.rtdm.implementation.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionType;
import com.ralnoro.analytics.ph.common.jaxb.WSProviderTypes;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * A web service connection resource reads a WSDL served on 127.0.0.1 when its pool starts, and
 * its client calls the operations over SOAP 1.1 against a service that computes the reply from
 * the request.
 */
public class WebserviceConnectionResourceTest {
    /**
     * Target namespace of both the WSDL schema and the messages; `calc` finds request elements by
     * this namespace, so the WSDL and the handler must change together.
     */
    private static final String NS = "urn:test:calc";
    /**
     * Method ids take the form `{namespace}Service/Port/Operation`; the same string is passed to
     * `getMethodDetails` and `createRequest`.
     */
    private static final String QUOTE = "{" + NS + "}CalcService/CalcPort/Quote";
    /**
     * Shared by all tests: `serve` sets both, and the handler lambdas and `resource` read `base`
     * later, at call time.
     */
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void serve() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default,
        // so parallel runs do not collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Built from the port actually bound, which is known only after `create` returns.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The WSDL is generated per request with its address set to this server's `/calc`, so a
        // resource with a null endpoint override calls the handler below.
        server.createContext("/calc.wsdl", ex -> reply(ex, 200, "text/xml", wsdl(base + "/calc")));
        server.createContext("/calc", WebserviceConnectionResourceTest::calc);
        // The WSDL's schema imports a.xsd, and a.xsd and b.xsd import each other.
        server.createContext("/loop.wsdl", ex -> reply(ex, 200, "text/xml", wsdl(base + "/calc").replace("elementFormDefault='qualified'>",
                "elementFormDefault='qualified'><xsd:import namespace='urn:test:a' schemaLocation='a.xsd'/>")));
        // Each schema imports the other by a relative `schemaLocation`, which resolves against its
        // own URL on this server, giving the cycle a → b → a.
        server.createContext("/a.xsd", ex -> reply(ex, 200, "text/xml", schema("a", "b")));
        server.createContext("/b.xsd", ex -> reply(ex, 200, "text/xml", schema("b", "a")));
        server.start();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Parses the request with namespaces on and takes the operation from the first element in NS.
     * Echo requests are answered at once. Any other request must be a SOAP 1.1 envelope carrying
     * QuoteRequest with the quoted Quote SOAPAction, or it gets a 500 fault. Any exception gets a
     * 400 with the exception text.
     */
    private static void calc(HttpExchange ex) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document req = dbf.newDocumentBuilder().parse(ex.getRequestBody());
            // Elements come back in document order, so item 0 is the body's wrapper: QuoteRequest
            // for document/literal or Echo for rpc. With no NS element, item 0 is null, and the
            // resulting NullPointerException ends in the 400 reply.
            String op = req.getElementsByTagNameNS(NS, "*").item(0).getLocalName();
            if ("Echo".equals(op)) {
                org.w3c.dom.Element call = (org.w3c.dom.Element) req.getElementsByTagNameNS(NS, "Echo").item(0);
                // The reply starts with this attribute, read in the envelope namespace, so the
                // test can see whether the client put `encodingStyle` on the call element in that
                // namespace.
                String style = call.getAttributeNS("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");
                reply(ex, 200, "text/xml", envelope("<c:EchoResponse xmlns:c='" + NS + "'><result>" + style + " "
                        + call.getElementsByTagName("text").item(0).getTextContent() + "</result></c:EchoResponse>"));
                return;
            }
            boolean soap11 = "http://schemas.xmlsoap.org/soap/envelope/".equals(req.getDocumentElement().getNamespaceURI());
            // Cancel shares the QuoteIn message, so its body is also QuoteRequest; only the
            // SOAPAction, `…/Cancel` instead of the quoted `…/Quote`, sends it into this fault
            // branch.
            if (!soap11 || !"QuoteRequest".equals(op) || !"\"urn:test:calc/Quote\"".equals(ex.getRequestHeaders().getFirst("SOAPAction"))) {
                // SOAP 1.1 faults go out with HTTP 500; the test expects the client to surface the
                // fault string as an RTDMException.
                reply(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>no such operation "
                        + op + "</faultstring></soapenv:Fault>"));
                return;
            }
            String name = text(req, "name");
            // A non-numeric value throws NumberFormatException, which is caught below and answered
            // with 400.
            long count = Long.parseLong(text(req, "count"));
            double price = Double.parseDouble(text(req, "price"));
            boolean rush = Boolean.parseBoolean(text(req, "rush"));
            String when = text(req, "when");
            // Worked case: name bolt, count 21, price 0.5 and rush true give label BOLT, total 42,
            // cost 10.5, express false and parts bolt-1 and bolt-2. `due` is `when` with its year
            // text rewritten one year later.
            reply(ex, 200, "text/xml; charset=UTF-8", envelope("<c:QuoteResponse xmlns:c='" + NS + "'>"
                    + "<c:label>" + name.toUpperCase() + "</c:label><c:total>" + (count * 2) + "</c:total>"
                    + "<c:cost>" + (count * price) + "</c:cost><c:express>" + !rush + "</c:express>"
                    + "<c:due>" + when.replace("2024", "2025") + "</c:due>"
                    + "<c:part>" + name + "-1</c:part><c:part>" + name + "-2</c:part></c:QuoteResponse>"));
        } catch (Exception e) {
            reply(ex, 400, "text/plain", e.toString());
        }
    }

    /**
     * Returns the text of the first NS element with this local name; a missing element makes
     * `item(0)` null, and the resulting exception lands in `calc`'s catch.
     */
    private static String text(Document doc, String local) {
        return doc.getElementsByTagNameNS(NS, local).item(0).getTextContent();
    }

    /** A SOAP 1.1 envelope around body; also used by the flow tests' service. */
    public static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Encodes the body before sending headers, so the declared length is the UTF-8 byte count
     * rather than the character count. Headers must go before the body, and closing the stream
     * ends the exchange.
     */
    public static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One service with two ports at the same address. CalcPort is document/literal with Quote and
     * Cancel, which share messages, and EchoPort is rpc/encoded with Echo. That makes the three
     * operations `getMethodSummaries` reports.
     */
    private static String wsdl(String address) {
        return "<?xml version='1.0' encoding='UTF-8'?>"
                + "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
                + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + NS + "' targetNamespace='" + NS + "'>"
                + "<types><xsd:schema targetNamespace='" + NS + "' elementFormDefault='qualified'>"
                + "<xsd:element name='QuoteRequest'><xsd:complexType><xsd:sequence>"
                + "<xsd:element name='name' type='xsd:string'/><xsd:element name='count' type='xsd:int'/>"
                + "<xsd:element name='price' type='xsd:double'/><xsd:element name='rush' type='xsd:boolean'/>"
                + "<xsd:element name='when' type='xsd:dateTime'/></xsd:sequence></xsd:complexType></xsd:element>"
                + "<xsd:element name='QuoteResponse'><xsd:complexType><xsd:sequence>"
                + "<xsd:element name='label' type='xsd:string'/><xsd:element name='total' type='xsd:int'/>"
                + "<xsd:element name='cost' type='xsd:double'/><xsd:element name='express' type='xsd:boolean'/>"
                + "<xsd:element name='due' type='xsd:dateTime'/>"
                + "<xsd:element name='part' type='xsd:string' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType></xsd:element>"
                + "</xsd:schema></types>"
                + "<message name='EchoIn'><part name='text' type='xsd:string'/></message>"
                + "<message name='EchoOut'><part name='result' type='xsd:string'/></message>"
                + "<message name='QuoteIn'><part name='parameters' element='tns:QuoteRequest'/></message>"
                + "<message name='QuoteOut'><part name='parameters' element='tns:QuoteResponse'/></message>"
                + "<portType name='CalcPortType'><operation name='Quote'><input message='tns:QuoteIn'/><output message='tns:QuoteOut'/></operation>"
                + "<operation name='Cancel'><input message='tns:QuoteIn'/><output message='tns:QuoteOut'/></operation></portType>"
                + "<portType name='EchoPortType'><operation name='Echo'><input message='tns:EchoIn'/><output message='tns:EchoOut'/></operation></portType>"
                + "<binding name='EchoBinding' type='tns:EchoPortType'>"
                + "<soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
                + "<operation name='Echo'><soap:operation soapAction='urn:test:calc/Echo'/>"
                + "<input><soap:body use='encoded' namespace='" + NS + "' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></input>"
                + "<output><soap:body use='encoded' namespace='" + NS + "' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></output></operation></binding>"
                + "<binding name='CalcBinding' type='tns:CalcPortType'>"
                + "<soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
                + "<operation name='Quote'><soap:operation soapAction='urn:test:calc/Quote'/>"
                + "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation>"
                + "<operation name='Cancel'><soap:operation soapAction='urn:test:calc/Cancel'/>"
                + "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
                + "<service name='CalcService'><port name='CalcPort' binding='tns:CalcBinding'><soap:address location='" + address
                + "'/></port><port name='EchoPort' binding='tns:EchoBinding'><soap:address location='" + address
                + "'/></port></service></definitions>";
    }

    /**
     * Builds a schema in namespace `urn:test:<name>` that declares one string element and imports
     * `<imported>.xsd` by a relative location.
     */
    private static String schema(String name, String imported) {
        return "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:test:" + name + "'>"
                + "<xsd:import namespace='urn:test:" + imported + "' schemaLocation='" + imported + ".xsd'/>"
                + "<xsd:element name='" + name + "' type='xsd:string'/></xsd:schema>";
    }

    private static WebserviceConnectionResource resource(String endpointAddress) {
        return resource("/calc.wsdl", endpointAddress);
    }

    /**
     * The WSDL is read from this server; a null endpoint keeps the WSDL's address, and a non-null
     * one overrides it. The timeout is 5000 with no preemptive auth and proxy port 0.
     */
    private static WebserviceConnectionResource resource(String wsdl, String endpointAddress) {
        WSConnectionType connection = new WSConnectionType();
        connection.setWsdlURI(base + wsdl);
        connection.setEndpointAddress(endpointAddress);
        connection.setClientProvider(WSProviderTypes.HTTPCLIENT);
        connection.setTimeout(5000);
        connection.setAuthPreemptive(false);
        connection.setProxyPort(0);
        WSConnectionResource metadata = new WSConnectionResource();
        metadata.setName("Calc");
        metadata.setWSConnection(connection);
        return new WebserviceConnectionResource(metadata);
    }

    /** The method's parameter names (XPaths) by their element names. */
    private static Map<String, String> paths(List<ParameterDefinitionType> parameters) {
        Map<String, String> retVal = new HashMap<>();
        for (ParameterDefinitionType p : parameters) {
            // Keyed by display name, mapping to the parameter's name (the XPath that
            // `Request.update` and the `Response` getters take); a repeated display name keeps the
            // last one.
            retVal.put(p.getDisplayName(), p.getName());
        }
        return retVal;
    }

    @Test
    void poolReadsTheWsdlAndTheClientCallsAnOperation() {
        WebserviceConnectionResource resource = resource(null);
        WSClient client = (WSClient) resource.acquire(resource.initializePool());
        try {
            List<ActivityMethodSummaryType> methods = client.getMethodSummaries();
            // Quote, Cancel and Echo across both ports.
            assertEquals(3, methods.size());
            ActivityMethodDefinitionType quote = client.getMethodDetails(QUOTE);
            Map<String, String> in = paths(quote.getInputParameters());
            Map<String, String> out = paths(quote.getOutputParameters());
            // Sorted because the HashMap key order is unspecified.
            assertEquals(List.of("count", "name", "price", "rush", "when"), in.keySet().stream().sorted().toList());

            Request request = client.createRequest(QUOTE);
            request.update(in.get("name"), "bolt");
            request.update(in.get("count"), 21L);
            request.update(in.get("price"), 0.5d);
            request.update(in.get("rush"), Boolean.TRUE);
            // A UTC calendar that is cleared first has zero milliseconds, so its instant can be
            // compared exactly with the parsed `due`.
            Calendar when = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            when.clear();
            when.set(2024, Calendar.MARCH, 4, 10, 30, 0);
            request.update(in.get("when"), when);
            Response response = request.submit();

            assertEquals("BOLT", response.getString(out.get("label")));
            assertEquals(42L, response.getLong(out.get("total")));
            assertEquals(10.5d, response.getDouble(out.get("cost")));
            assertEquals(Boolean.FALSE, response.getBoolean(out.get("express")));
            Calendar due = response.getCalendar(out.get("due"));
            // The handler moved the year forward by one, so the expected instant is `when` plus
            // one year.
            when.add(Calendar.YEAR, 1);
            assertEquals(when.getTimeInMillis(), due.getTimeInMillis());
            assertEquals(List.of("bolt-1", "bolt-2"), response.getStringArray(out.get("part")));
        } finally {
            resource.releasePool(client);
        }
    }

    @Test
    void aWsdlWhoseSchemasImportEachOtherIsRead() {
        // Reading must finish despite the a/b import cycle and still yield Quote's five inputs.
        WebserviceConnectionResource resource = resource("/loop.wsdl", null);
        WSClient client = (WSClient) resource.acquire(resource.initializePool());
        try {
            assertEquals(5, client.getMethodDetails(QUOTE).getInputParameters().size());
        } finally {
            resource.releasePool(client);
        }
    }

    @Test
    void anRpcEncodedCallNamesItsEncodingInTheEnvelopeNamespace() {
        WebserviceConnectionResource resource = resource(null);
        WSClient client = (WSClient) resource.acquire(resource.initializePool());
        try {
            String echo = "{" + NS + "}CalcService/EchoPort/Echo";
            ActivityMethodDefinitionType method = client.getMethodDetails(echo);
            Request request = client.createRequest(echo);
            request.update(paths(method.getInputParameters()).get("text"), "hi");
            Response response = request.submit();
            // The handler echoes the encoding-style attribute, a space, then the text, so this
            // string shows the attribute arrived in the envelope namespace.
            assertEquals("http://schemas.xmlsoap.org/soap/encoding/ hi", response.getString(paths(method.getOutputParameters()).get("result")));
        } finally {
            resource.releasePool(client);
        }
    }

    @Test
    void faultsOfTheCallAreErrors() {
        WebserviceConnectionResource resource = resource(null);
        WSClient client = (WSClient) resource.acquire(resource.initializePool());
        try {
            // An operation absent from the WSDL is refused at `createRequest`, before any HTTP
            // call.
            RTDMException unknown = assertThrows(RTDMException.class, () -> client.createRequest("{" + NS + "}CalcService/CalcPort/Nothing"));
            assertTrue(unknown.getMessage().contains("not found in wsdl"), unknown.getMessage());

            Request cancel = client.createRequest("{" + NS + "}CalcService/CalcPort/Cancel");
            RTDMException fault = assertThrows(RTDMException.class, cancel::submit);
            assertTrue(fault.getMessage().contains("no such operation"), fault.getMessage());
        } finally {
            resource.releasePool(client);
        }

        // The WSDL still comes from `/calc.wsdl`, but calls go to a path with no handler, which
        // the server answers with 404; the client must report that status.
        WebserviceConnectionResource misrouted = resource(base + "/missing/calc");
        WSClient other = (WSClient) misrouted.acquire(misrouted.initializePool());
        try {
            RTDMException status = assertThrows(RTDMException.class, () -> other.createRequest(QUOTE).submit());
            assertTrue(status.getMessage().contains("404"), status.getMessage());
        } finally {
            misrouted.releasePool(other);
        }
    }
}
