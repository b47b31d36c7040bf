/*
 * Serves test web services with the JDK HttpServer on a port of the system's choosing, then starts
 * the engine server over artifacts that point at it. The server is started first because its
 * address is written into every websvc artifact and into a copy of ActivityResource, replacing
 * ${base}, before the engine imports them. The soap handler answers Quote and Pack, order answers
 * XML over HTTP, and the WSDL is served from its rewritten copy. Tests run the Shop event through
 * engine.execute for replies, or through a TestExecutor over the engine's internal executor for
 * handled faults and the design-time method listing.
 */
package com.ralnoro.rtdm.implementation;

import static com.ralnoro.rtdm.implementation.resource.WebserviceConnectionResourceTest.envelope;
import static com.ralnoro.rtdm.implementation.resource.WebserviceConnectionResourceTest.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.server.EngineServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Flows of the engine server calling web services that the test serves on 127.0.0.1 (src/test/resources/websvc, ${base}
 * replaced by the service's address): a SOAP operation from a WSDL, a BI web service with arrays and tables in the product's
 * encoding, XML over HTTP; the fault paths they take; the design time listing of the WSDL and the resources' own test.
 */
class WebServiceFlowsTest {
	/**
	 * Namespace used by text() for every element the SOAP handler reads.
	 */
	private static final String SHOP = "urn:test:shop";
	/**
	 * Method names of the form {namespace}service/port/operation, as passed to getMethodDetails.
	 */
	private static final String QUOTE = "{urn:test:shop}ShopService/ShopPort/Quote";
	private static final String PACK = "{urn:test:shop}ShopService/ShopPort/Pack";

	@TempDir
	static Path folder;
	static HttpServer service;
	static EngineServer server;
	static Engine engine;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 for a free port; a backlog of 0 leaves the system default.
		service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Read back from the bound socket, so the address exists before any artifact is rewritten.
		String base = "http://127.0.0.1:" + service.getAddress().getPort();
		Path artifacts = Files.createDirectories(folder.resolve("artifacts"));
		List<File> files = new ArrayList<>(List.of(new File("src/test/resources/websvc").listFiles()));
		files.add(new File(FlowTestSupport.ARTIFACTS, "ActivityResource.xml"));
		for (File file : files) {
			// Every copied file gets the service address, so the WSDL and the resources all point
			// at this server.
			Files.writeString(artifacts.resolve(file.getName()), Files.readString(file.toPath()).replace("${base}", base));
		}
		// The WSDL is served from the rewritten copy, so the endpoint addresses inside it point
		// back here.
		service.createContext("/shop.wsdl", ex -> reply(ex, 200, "text/xml", Files.readString(artifacts.resolve("shop.wsdl"))));
		service.createContext("/soap", WebServiceFlowsTest::soap);
		service.createContext("/desk/orders/", WebServiceFlowsTest::order);
		service.start();
		Path settings = folder.resolve("engine.properties");
		Files.writeString(settings, "server.port=0\nengine.repository=Shop\nengine.artifacts=" + artifacts + "\nplatform.repository.folder="
				+ folder.resolve("store") + "\nplatform.user=tester\n");
		server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();
		engine = server.getContext().getBean("engine", Engine.class);
	}

	@AfterAll
	static void stop() {
		server.stop();
		service.stop(0);
	}

	/** SOAP: Quote replies from its inputs (a negative count is a SOAP fault), Pack answers its encoded arrays and tables reversed (rush_b 0: an empty Pack). */
	private static void soap(HttpExchange ex) throws IOException {
		// Any exception while handling becomes a 400 carrying the exception text.
		try {
			Document request = parse(ex);
			// A request with a QuoteRequest element is a Quote; any other body is handled as Pack.
			if (request.getElementsByTagNameNS(SHOP, "QuoteRequest").getLength() > 0) {
				String name = text(request, "name");
				long count = Long.parseLong(text(request, "count"));
				// The fault test sends count -1 and looks for this faultstring among the handled
				// fault's messages.
				if (count < 0) {
					reply(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>count " + count
							+ " is negative</faultstring></soapenv:Fault>"));
					return;
				}
				XMLGregorianCalendar due = DatatypeFactory.newInstance().newXMLGregorianCalendar(text(request, "when"));
				// Due is the sent when plus one day, so the expected due 2024-03-05T10:30:00Z
				// means the when sent was a day earlier.
				due.add(DatatypeFactory.newInstance().newDuration("P1D"));
				StringBuilder parts = new StringBuilder();
				// Count 2 with name bolt gives parts bolt-1 and bolt-2; the label is BOLT, total
				// 4, and cost 0.5 means a price of 0.25 was sent.
				for (int i = 1; i <= count; i++) {
					parts.append("<s:part>").append(name).append('-').append(i).append("</s:part>");
				}
				reply(ex, 200, "text/xml", envelope("<s:QuoteResponse xmlns:s='" + SHOP + "'><s:label>" + name.toUpperCase() + "</s:label><s:total>"
						+ count * 2 + "</s:total><s:cost>" + count * Double.parseDouble(text(request, "price")) + "</s:cost><s:express>"
						+ !Boolean.parseBoolean(text(request, "rush")) + "</s:express><s:due>" + due.toXMLFormat() + "</s:due>" + parts
						+ "</s:QuoteResponse>"));
				return;
			}
			// A rush_b of 0 gets a Pack element with no children, so the flow's pack outputs come
			// back without values.
			if (text(request, "rush_b").equals("0")) {
				reply(ex, 200, "text/xml", envelope("<s:Pack xmlns:s='" + SHOP + "'/>"));
				return;
			}
			// The fourth token of the encoded table is the group width n and the header is 5+2n
			// tokens; arrays use a 5-token header and width 1. rush_b is flipped with 1 minus it,
			// and when_d gains 86400, one day.
			String table = text(request, "items_t");
			reply(ex, 200, "text/xml", envelope("<s:Pack xmlns:s='" + SHOP + "'><s:tags_a>" + reversed(text(request, "tags_a"), 5, 1)
					+ "</s:tags_a><s:items_t>" + reversed(table, 5 + 2 * Integer.parseInt(table.split("\\|")[3]), Integer.parseInt(table.split("\\|")[3]))
					+ "</s:items_t><s:rush_b>" + (1 - Integer.parseInt(text(request, "rush_b"))) + "</s:rush_b><s:when_d>"
					+ (Double.parseDouble(text(request, "when_d")) + 86400) + "</s:when_d></s:Pack>"));
		} catch (Exception e) {
			reply(ex, 400, "text/plain", e.toString());
		}
	}

	/** An encoded array or table (no escapes) with its values, in groups of width after the header, in reverse order. */
	private static String reversed(String encoded, int header, int width) {
		// String.split drops trailing empty strings, so the trailing separator adds no empty
		// token; a value count that isn't a multiple of width makes subList throw, which soap
		// turns into a 400.
		List<String> tokens = Arrays.asList(encoded.split("\\|"));
		List<List<String>> groups = new ArrayList<>();
		for (int i = header; i < tokens.size(); i += width) {
			groups.add(tokens.subList(i, i + width));
		}
		Collections.reverse(groups);
		// The header goes first and each group is followed by a separator, so header h0..h4 with
		// values a|b becomes h0|h1|h2|h3|h4|b|a|.
		StringBuilder retVal = new StringBuilder(String.join("|", tokens.subList(0, header))).append('|');
		groups.forEach(g -> retVal.append(String.join("|", g)).append('|'));
		return retVal.toString();
	}

	/** XML over HTTP: an order receipt made from the URI and the body; order "none" is not found. */
	private static void order(HttpExchange ex) throws IOException {
		// The order id is the remainder of the path; id none gets a 404, which the fault test
		// expects to surface as Not Found.
		String id = ex.getRequestURI().getPath().substring("/desk/orders/".length());
		if (id.equals("none")) {
			reply(ex, 404, "application/xml", "<none/>");
			return;
		}
		try {
			Document request = parse(ex);
			// The receipt joins the id and the sent sku, so A7:BOLT means sku BOLT was sent, and
			// charged 12 means qty 4.
			String sku = request.getElementsByTagNameNS("urn:test:order", "sku").item(0).getTextContent();
			long qty = Long.parseLong(request.getElementsByTagNameNS("urn:test:order", "qty").item(0).getTextContent());
			reply(ex, 200, "application/xml", "<o:receipt xmlns:o='urn:test:order'><o:sku>" + id + ":" + sku + "</o:sku><o:charged>" + qty * 3
					+ "</o:charged></o:receipt>");
		} catch (Exception e) {
			reply(ex, 400, "text/plain", e.toString());
		}
	}

	private static Document parse(HttpExchange ex) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Needed because every lookup is by namespace and local name.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(ex.getRequestBody());
	}

	private static String text(Document doc, String local) {
		// Only the first matching element is read; a missing one makes item(0) null, and the
		// handlers turn the resulting exception into a 400.
		return doc.getElementsByTagNameNS(SHOP, local).item(0).getTextContent();
	}

	private static TestInput event(long count, String orderId) {
		// Loads a fresh Shop event each call, so changes made by one test don't reach another.
		TestInput event = (TestInput) new RTDMJaxbContext().getUnmarshaller().unmarshal(new File("src/test/resources/events/Shop.xml"));
		FlowTestSupport.data(event.getBody().getData(), "count").getInt().setVal(count);
		FlowTestSupport.data(event.getBody().getData(), "orderId").getString().setVal(orderId);
		return event;
	}

	private static EventResponseType shop(long count, String orderId) {
		return engine.execute(event(count, orderId));
	}

	/** The event run with trace: the flow's reply status and the messages of the fault its fault path handled. */
	private static List<String> faulted(long count, String orderId) {
		// Runs with trace to reach getHandledFaults; the list is the reply status, the fault path
		// name, then that fault's messages, and an event with no handled fault throws here.
		TestOutput output = new TestExecutor(engine.getInternalExecutor()).execute(event(count, orderId));
		List<String> retVal = new ArrayList<>(List.of(FlowTestSupport.reply(output, "status").getString().getVal(),
				output.getHandledFaults().get(0).getFaultPathName()));
		retVal.addAll(output.getHandledFaults().get(0).getExceptionMessages());
		return retVal;
	}

	private static Instant instant(EventResponseType response, String name) {
		return FlowTestSupport.reply(response, name).getDateTime().getVal().toGregorianCalendar().toInstant();
	}

	@Test
	void theWebServiceActivityWritesTheInputsIntoTheSoapRequestAndReadsEachOutputType() {
		EventResponseType response = shop(2, "A7");
		assertEquals("BOLT", FlowTestSupport.reply(response, "label").getString().getVal());
		assertEquals(4L, FlowTestSupport.reply(response, "total").getInt().getVal());
		assertEquals(0.5d, FlowTestSupport.reply(response, "cost").getFloat().getVal());
		assertEquals(Boolean.FALSE, FlowTestSupport.reply(response, "express").getBoolean().isVal());
		assertEquals(Instant.parse("2024-03-05T10:30:00Z"), instant(response, "due"));
		assertEquals(List.of("bolt-1", "bolt-2"), FlowTestSupport.reply(response, "parts").getStringArray().getVal().getItem());
	}

	@Test
	void theBiWebServiceActivitySendsArraysTablesBooleansAndDatetimesInTheProductsEncoding() {
		EventResponseType response = shop(2, "A7");
		// Sent as a, b and answered reversed by the service.
		assertEquals(List.of("b", "a"), FlowTestSupport.reply(response, "packTags").getStringArray().getVal().getItem());
		TableType items = FlowTestSupport.reply(response, "packItems").getTable().getVal();
		// The first row of the reply was the last row sent.
		assertEquals("x2", items.getRow().get(0).getCol().get(0).getString().getVal());
		assertEquals(5L, items.getRow().get(0).getCol().get(1).getInt().getVal());
		// The service returns 1 minus the sent rush_b, so FALSE here means the flow sent 1.
		assertEquals(Boolean.FALSE, FlowTestSupport.reply(response, "packRush").getBoolean().isVal());
		assertEquals(Instant.parse("2024-03-05T10:30:00Z"), instant(response, "packWhen"));
	}

	@Test
	void aBiWebServiceReplyThatLeavesOutItsFieldsGivesThemNoValue() {
		TestInput event = event(2, "A7");
		// Rush false is sent as rush_b 0, which the service answers with an empty Pack.
		FlowTestSupport.data(event.getBody().getData(), "rush").getBoolean().setVal(false);
		EventResponseType response = engine.execute(event);
		assertNull(FlowTestSupport.reply(response, "packRush").getBoolean().isVal());
		assertNull(FlowTestSupport.reply(response, "packWhen").getDateTime().getVal());
		assertNull(FlowTestSupport.reply(response, "packItems").getTable().getVal());
		assertEquals(List.of(), FlowTestSupport.reply(response, "packTags").getStringArray().getVal().getItem()); // a null array is replied empty
	}

	@Test
	void theXmlOverHttpActivityFillsTheUriAndThePrototypeAndReadsTheReply() {
		EventResponseType response = shop(2, "A7");
		assertEquals("A7:BOLT", FlowTestSupport.reply(response, "sku").getString().getVal());
		assertEquals(12L, FlowTestSupport.reply(response, "charged").getInt().getVal());
	}

	@Test
	void aSoapFaultOrAnHttpErrorStatusTakesTheFlowsFaultPath() {
		// Count -1 gets a SOAP fault and takes BadQuote; order none gets a 404 and takes NoOrder.
		List<String> soapFault = faulted(-1, "A7");
		assertEquals(List.of("bad quote", "BadQuote"), soapFault.subList(0, 2));
		assertTrue(soapFault.stream().anyMatch(m -> m.contains("count -1 is negative")), soapFault::toString);
		List<String> httpError = faulted(2, "none");
		assertEquals(List.of("no order", "NoOrder"), httpError.subList(0, 2));
		assertTrue(httpError.contains("Not Found"), httpError::toString);
		// The Quote output made before the order call failed is still in the reply.
		assertEquals("BOLT", FlowTestSupport.reply(shop(2, "none"), "label").getString().getVal()); // the engine, too, replies from the fault path
	}

	private static List<String> signature(List<ParameterDefinitionType> parameters) {
		// Each parameter as "name TYPE", with [] for an array.
		return parameters.stream().map(p -> p.getName() + " " + p.getType() + (p.isArray() ? "[]" : "")).toList();
	}

	private static void assertListedAsStored(TestExecutor executor, String activity, String method) {
		ActivityMethodDefinitionType listed = executor.getMethodDetails(activity, method);
		// Compared with the first method of the activity's stored metadata.
		ActivityMethodDefinitionType stored = engine.getRTDMObjectFactory().getExecutableActivity(activity).getMetadata().getMethods().get(0);
		assertEquals(signature(stored.getInputParameters()), signature(listed.getInputParameters()));
		assertEquals(signature(stored.getOutputParameters()), signature(listed.getOutputParameters()));
	}

	@Test
	void designTimeListsTheWsdlsOperationsAsTheMethodsTheFlowsRun() {
		TestExecutor executor = new TestExecutor(engine.getInternalExecutor());
		// Sorted, so the order of the WSDL listing doesn't matter.
		assertEquals(List.of("Pack", "Quote"), executor.getMethodSummaries("ShopWS").stream().map(ActivityMethodSummaryType::getDisplayName).sorted().toList());
		assertListedAsStored(executor, "ShopWS", QUOTE);
		assertListedAsStored(executor, "PackWS", PACK);
	}

	@Test
	void listingABiMethodLeavesTheWsdlsTypesToTheOtherActivitiesOfTheResource() {
		TestExecutor executor = new TestExecutor(engine.getInternalExecutor());
		// Listing the Pack method on PackWS first must not change what ShopWS lists for the same
		// operation.
		executor.getMethodDetails("PackWS", PACK);
		assertEquals(List.of("tags_a STRING", "items_t STRING", "rush_b INT", "when_d FLOAT"),
				signature(executor.getMethodDetails("ShopWS", PACK).getOutputParameters()).stream().map(s -> s.replaceAll(".*:", "")).toList());
	}

	@Test
	void aWebServiceResourceTestsItsWsdlAndThePoolRefusesOneItCannotRead() {
		Cache cache = engine.getRTDMObjectFactory().getCache();
		// The resource's own test reaches its WSDL on the running service.
		cache.getResource("ShopService").test();
		SystemResourceDefinitionType gone = RDMRepositoryFactory.connect("Shop", FlowTestSupport.session()).getResource("Gone"); // no flow uses it
		RTDMException test = assertThrows(RTDMException.class, () -> new ResourceFactory().createResource(gone).test());
		assertTrue(test.getMessage().contains("gone.wsdl"), test.getMessage());
		// The cache entry is removed in finally, so later tests see the cache without Gone.
		cache.putResource(gone);
		try {
			// Acquiring from the pool builds the resource, and an unreadable WSDL fails that
			// creation.
			RTDMException pool = assertThrows(RTDMException.class, () -> engine.getRTDMObjectFactory().resourceAcquire("Gone"));
			assertTrue(pool.getMessage().contains("pool creation failed"), pool.getMessage());
		} finally {
			cache.removeResource("Gone");
		}
	}
}
