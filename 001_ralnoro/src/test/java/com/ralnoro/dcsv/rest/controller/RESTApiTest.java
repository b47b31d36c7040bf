/*
 * Starts an EngineServer on a free loopback port over a temporary artifact folder, then calls its
 * administration and execution endpoints with the JDK HttpClient and reads the JSON replies
 * through Jackson. The @BeforeAll setup writes three decisions, each an event with its flow, and
 * activates two of them; it also writes two global variables and a JDBC resource. Every test
 * shares that one server and its repository state. Some administration calls change state, such as
 * a timeout, a flow's active flag or a variable's value, and later reads in the same test depend
 * on those changes.
 */
package com.ralnoro.dcsv.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.commons.rest.util.ResourceCollection;
import com.ralnoro.dcsv.exec.DecisionDefinitionManager;
import com.ralnoro.dcsv.exec.DecisionDefinitionSummaryManager;
import com.ralnoro.dcsv.exec.DecisionDefinitionSummaryV1Manager;
import com.ralnoro.dcsv.rest.dto.DecisionDefinitionSummary;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.server.EngineServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both REST APIs through the engine server's own wiring on a loopback port, over a repository the
 * test writes. The licence stays refused there, so the execution API answers with the refusal; its
 * definition managers are run over the server's Engine object, behind the licence gate.
 */
class RESTApiTest {
	/**
	 * The XML declaration line that artifact places before each root element.
	 */
	private static final String NS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String JSON = "application/json";
	private static final String XML = "application/xml";
	private static final String TEXT = "text/plain";
	private static final String DEFINITION = "application/vnd.sas.decision.definition";
	/**
	 * A version 1 execution request whose only input is amount 10, matching the Int amount that
	 * every event here takes.
	 */
	private static final String REQUEST = "{\"version\":1,\"clientTimeZone\":\"UTC\",\"inputs\":{\"amount\":10}}";

	@TempDir
	static Path folder;

	private static EngineServer server;
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Writes name.xml with the given root element, the runtime namespace, the name attribute, the
	 * extra attributes as given and the body.
	 */
	private static void artifact(Path artifacts, String name, String root, String attributes, String body) throws Exception {
		Files.writeString(artifacts.resolve(name + ".xml"), NS + "<" + root + " xmlns=\"urn:ralnoro:ph:rttypes\" name=\"" + name + "\" "
				+ attributes + ">" + body + "</" + root + ">");
	}

	/** An event asking for the price of an amount, and a flow answering amount plus the global Margin. */
	private static void decision(Path artifacts, String event, String flow, String activated) throws Exception {
		artifact(artifacts, event, "EventDefinition", "type=\"REQUESTREPLY\"", "<description>" + event + " price</description>"
				+ "<requestMessage><variables name=\"amount\" type=\"Int\"/></requestMessage>"
				+ "<replyMessage><variables name=\"price\" type=\"Int\"/></replyMessage>");
		// The flow maps the request amount in, copies the global Margin into margin, sets price to
		// amount + margin and replies with price. With Margin at 5, the REQUEST amount of 10 would
		// give a price of 15.
		artifact(artifacts, flow, "FlowDefinition", "eventName=\"" + event + "\"" + activated,
				"<startNode name=\"Start\"><transitions name=\"toPrice\" destinationNodeName=\"Price\"><rule>TRUE</rule></transitions></startNode>"
				+ "<assignmentNodes name=\"Price\"><transitions name=\"toReply\" destinationNodeName=\"Reply\"><rule>TRUE</rule></transitions>"
				+ "<assignments processVariableName=\"price\"><expr>amount + margin</expr></assignments></assignmentNodes>"
				+ "<replyNodes name=\"Reply\"><replyMappings caller=\"price\" callee=\"price\"/></replyNodes>"
				+ "<processVariables name=\"amount\" type=\"Int\"/><processVariables name=\"margin\" type=\"Int\"/>"
				+ "<processVariables name=\"price\" type=\"Int\"/>"
				+ "<globalVariableToProcessVariableMappings caller=\"Margin\" callee=\"margin\"/>"
				+ "<requestMappings caller=\"amount\" callee=\"amount\"/>");
	}

	@BeforeAll
	static void start() throws Exception {
		Path artifacts = Files.createDirectories(folder.resolve("artifacts"));
		// The leading space is needed because decision appends this text directly after the
		// eventName attribute.
		String active = " activated=\"2026-01-01T00:00:00Z\"";
		decision(artifacts, "Quote", "QuoteFlow", active);
		decision(artifacts, "Offer", "OfferFlow", active);
		// Refund gets no activated attribute, so RefundFlow starts out inactive.
		decision(artifacts, "Refund", "RefundFlow", "");
		// Every flow reads Margin through its global mapping; no flow reads Bonus, and Bonus is
		// the variable whose value the tests change.
		artifact(artifacts, "Margin", "GlobalVariableDefinition", "type=\"Int\"", "<values>5</values>");
		artifact(artifacts, "Bonus", "GlobalVariableDefinition", "type=\"Int\"", "<values>1</values>");
		artifact(artifacts, "$SAS_Activity_Resource", "JDBCConnectionResource", "type=\"JDBC_CONNECTION_RESOURCE\"",
				"<details><driverClassName>org.postgresql.Driver</driverClassName>"
				+ "<serverURL>jdbc:postgresql://127.0.0.1:5432/test</serverURL><user>postgres</user></details>");
		Path settings = folder.resolve("engine.properties");
		// Port 0 lets the server take a free port, which is why every URL is built from
		// server.getUrl().
		Files.writeString(settings, "server.port=0\nengine.artifacts=" + artifacts + "\nplatform.repository.folder="
				+ folder.resolve("store") + "\n");
		server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();

	}

	@AfterAll
	static void stop() throws Exception {
		// If server construction or loading failed, server was never assigned and is null here.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Sends any method with an optional body, using noBody when body is null. Accept and
	 * Content-Type are set only when given, so a test can see what the server chooses by default.
	 */
	private static HttpResponse<String> call(String method, String url, String accept, String contentType, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (accept != null) {
			request.header("Accept", accept);
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Administration calls always send Accept: application/json, and send a Content-Type only when
	 * the caller gives one.
	 */
	private static HttpResponse<String> admin(String method, String path, String contentType, String body) throws Exception {
		return call(method, server.getUrl() + "/administration" + path, JSON, contentType, body);
	}

	/**
	 * Execution calls label any body as JSON and take the Accept type from the caller.
	 */
	private static HttpResponse<String> execution(String method, String path, String accept, String body) throws Exception {
		return call(method, server.getUrl() + "/execution" + path, accept, body == null ? null : JSON, body);
	}

	/**
	 * The status is checked before parsing, with the body as the failure message, so an unexpected
	 * error page shows up in the assertion.
	 */
	private static JsonNode json(HttpResponse<String> response, int status) throws Exception {
		assertEquals(status, response.statusCode(), response.body());
		return MAPPER.readTree(response.body());
	}

	/** The error body: its status and the start of its message. */
	private static void assertError(HttpResponse<String> response, int status, String message) throws Exception {
		// Error bodies use their own versioned media type, and their httpStatusCode and version
		// fields must match the response.
		assertEquals("application/vnd.sas.error+json;version=1", response.headers().firstValue("Content-Type").get());
		JsonNode error = json(response, status);
		assertEquals(status, error.get("httpStatusCode").asInt());
		assertEquals(1, error.get("version").asInt());
		assertTrue(error.get("message").asText().startsWith(message), error.get("message").asText());
	}

	/**
	 * findValuesAsText collects the rel value at every depth of the tree, so the lists compared
	 * below hold every link in the response.
	 */
	private static List<String> rels(JsonNode links) {
		return links.findValuesAsText("rel");
	}

	@Test
	void executionDecisionDefinitionsComePagedBehindTheGate() throws Exception {
		// The execution root answers 200 with a single decisionDefinitions link, even though the
		// other execution endpoints are refused.
		assertEquals(List.of("decisionDefinitions"), rels(json(execution("GET", "/", JSON, null), 200)));
		Engine engine = server.getContext().getBean("engine", Engine.class);
		// getTs(0, 1, ...) asks for one item from the start. The count is 2, the total, while
		// items holds one. That count matches the two decisions whose flows are activated, whereas
		// the administration API counts 3.
		ResourceCollection<DecisionDefinitionSummary> page = new DecisionDefinitionSummaryManager(engine).getTs(0L, 1L, null, null);
		assertEquals(2, page.getCount());
		assertEquals(1, page.getItems().size());
		// Passing Offer as the third argument makes the Offer decision the first item.
		assertEquals("Offer", new DecisionDefinitionSummaryV1Manager(engine).getTs(0L, 10L, "Offer", null).getItems().get(0).getDecisionId());
		assertEquals("Quote price", new DecisionDefinitionManager(engine).getT("Quote").getDescription());
		// An unknown id yields null rather than an exception.
		assertEquals(null, new DecisionDefinitionManager(engine).getT("Nothing"));
	}

	@Test
	void decisionsJobsAndDefinitionsAreRefusedWithoutLicence() throws Exception {
		// Running a decision, listing or reading definitions, and posting a job all answer 500
		// with this same message.
		String refused = "SAS Decision Services engine license is not valid";
		assertError(execution("POST", "/decisions/Quote", JSON, REQUEST), 500, refused);
		assertError(execution("GET", "/decisionDefinitions", JSON, null), 500, refused);
		assertError(execution("GET", "/decisionDefinitions/Quote", JSON, null), 500, refused);
		assertError(execution("POST", "/jobs?decisionId=Quote", JSON, REQUEST), 500, refused);
	}

	@Test
	void administrationDecisionDefinitionsCarryTheirTimeout() throws Exception {
		// The administration root links three collections.
		assertEquals(List.of("decisionDefinitions", "decisionFlows", "variables"), rels(json(admin("GET", "/", null, null), 200)));
		JsonNode definitions = json(admin("GET", "/decisionDefinitions", null, null), 200);
		// This count includes Refund, whose flow is inactive.
		assertEquals(3, definitions.get("count").asInt());
		JsonNode quote = json(admin("GET", "/decisionDefinitions/Quote", null, null), 200);
		assertTrue(rels(quote.get("links")).containsAll(List.of("self", "timeout", "timeoutEnabled")));

		// Timeout and timeoutEnabled take text/plain bodies and answer 204; reading them back
		// returns the same plain text.
		assertEquals(204, admin("PUT", "/decisionDefinitions/Quote/timeout", TEXT, "2.5").statusCode());
		assertEquals(204, admin("PUT", "/decisionDefinitions/Quote/timeoutEnabled", TEXT, "true").statusCode());
		assertEquals("2.5", admin("GET", "/decisionDefinitions/Quote/timeout", null, null).body());
		assertEquals("true", admin("GET", "/decisionDefinitions/Quote/timeoutEnabled", null, null).body());
		// A non-numeric timeout is refused with 400 and a message quoting the value, and an
		// unknown decision gives 404.
		assertError(admin("PUT", "/decisionDefinitions/Quote/timeout", TEXT, "soon"), 400, "The timeout value \"soon\"");
		assertError(admin("GET", "/decisionDefinitions/Nothing/timeout", null, null), 404, "Decision definition \"Nothing\"");
	}

	@Test
	void decisionFlowsAreFilteredByActiveAndDecision() throws Exception {
		assertEquals(3, json(admin("GET", "/decisionFlows", null, null), 200).get("count").asInt());
		// Only RefundFlow lacks the activated attribute, so it is the first item under the
		// inactive filter.
		JsonNode inactive = json(admin("GET", "/decisionFlows?active=false", null, null), 200);
		assertEquals("RefundFlow", inactive.get("items").get(0).get("id").asText());
		// Both filters apply together, which leaves Offer's active flow as the one item.
		JsonNode offer = json(admin("GET", "/decisionFlows?decisionId=Offer&active=true", null, null), 200);
		assertEquals(1, offer.get("count").asInt());
		assertEquals("OfferFlow", offer.get("items").get(0).get("id").asText());
		assertEquals("Offer", json(admin("GET", "/decisionFlows/OfferFlow", null, null), 200).get("decisionId").asText());
		assertEquals("true", admin("GET", "/decisionFlows/OfferFlow/active", null, null).body());
		assertError(admin("GET", "/decisionFlows/Nothing", null, null), 404, "");
	}

	@Test
	void aCollectionAndAnErrorAskedForAsXmlComeAsXml() throws Exception {
		// Asking for XML switches both the media type and the body; count and id appear as
		// attributes in that body.
		HttpResponse<String> offer = call("GET", server.getUrl() + "/administration/decisionFlows?decisionId=Offer", XML, null, null);
		assertEquals(200, offer.statusCode(), offer.body());
		assertEquals("application/vnd.sas.collection+xml;version=2", offer.headers().firstValue("Content-Type").get());
		assertTrue(offer.body().contains("count=\"1\"") && offer.body().contains("<items><decisionFlowSummary "), offer.body());
		assertTrue(offer.body().contains("id=\"OfferFlow\""), offer.body());
		HttpResponse<String> missing = call("GET", server.getUrl() + "/administration/decisionFlows/Nothing", XML, null, null);
		assertEquals(404, missing.statusCode(), missing.body());
		assertEquals("application/vnd.sas.error+xml;version=1", missing.headers().firstValue("Content-Type").get());
		// The substring check depends on the error XML's element order, with errorCode 0 placed
		// before httpStatusCode.
		assertTrue(missing.body().contains("<error version=\"1\"><errorCode>0</errorCode><httpStatusCode>404</httpStatusCode>"
				+ "<message>Decision flow \"Nothing\" was not found"), missing.body());
	}

	@Test
	void anActivatedFlowReachesTheEngineOnSynchronization() throws Exception {
		// The connector points at the same server's /RDM/Event path and reports the engine's
		// active flows.
		EngineConnector connector = new EngineConnector(server.getUrl() + "/RDM/Event", null);
		assertEquals(204, admin("PUT", "/decisionFlows/RefundFlow/active", TEXT, "true").statusCode());
		// synchronizeEngine answers 204 after each change, and only then are the engine's active
		// flows read.
		assertEquals(204, admin("POST", "/synchronizeEngine", null, null).statusCode());
		assertTrue(connector.getObject().getActiveFlowNames().contains("RefundFlow"));

		// A batch update: one selected flow, one replace of /active with false, and a rollback
		// failure policy. The reply carries a status for each selected item.
		String deactivate = "{\"selection\":[\"RefundFlow\"],\"updates\":[{\"op\":\"replace\",\"path\":\"/active\",\"value\":false}]"
				+ ",\"failurePolicy\":\"rollback\"}";
		JsonNode result = json(admin("POST", "/decisionFlows", JSON, deactivate), 200);
		assertEquals("success", result.get("results").get(0).get("status").asText());
		assertEquals(204, admin("POST", "/synchronizeEngine", null, null).statusCode());
		assertFalse(connector.getObject().getActiveFlowNames().contains("RefundFlow"));
		// An empty updates list is refused with 400, because a batch must carry exactly one update
		// row.
		assertError(admin("POST", "/decisionFlows", JSON, "{\"selection\":[\"RefundFlow\"],\"updates\":[]}"), 400,
				"The batch update request must contain exactly one update row");
	}

	@Test
	void aVariablesValueIsReadAndReplacedAndAnInvalidOneRefused() throws Exception {
		// The Int global Bonus is reported with type integer, and its value comes back as a
		// collection of strings.
		assertEquals("integer", json(admin("GET", "/variables/Bonus", null, null), 200).get("type").asText());
		assertEquals("1", json(admin("GET", "/variables/Bonus/value", null, null), 200).get("items").get(0).asText());
		String collection = "application/vnd.sas.collection+json";
		// The new value is sent as a collection body. The value 7 is accepted for the integer
		// Bonus, while the quoted 'seven' below is refused with 400.
		assertEquals(204, admin("PUT", "/variables/Bonus/value", collection, "{\"items\":[\"7\"]}").statusCode());
		assertEquals("7", json(admin("GET", "/variables/Bonus/value", null, null), 200).get("items").get(0).asText());
		assertError(admin("PUT", "/variables/Bonus/value", collection, "{\"items\":[\"'seven'\"]}"), 400,
				"The value 'seven' is not valid for variable \"Bonus\"");
		assertError(admin("GET", "/variables/Nothing", null, null), 404, "");
	}
}
