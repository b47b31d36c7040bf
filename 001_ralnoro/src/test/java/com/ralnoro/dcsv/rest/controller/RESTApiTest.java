package com.ralnoro.dcsv.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.dcsv.exec.DecisionServicesExecution;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.EngineManager;
import com.ralnoro.rtdm.server.EngineServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Both REST APIs through the engine server's own wiring on a loopback port, over a repository the
 * test writes. The licence stays refused there; the execution API's decision jobs are also served
 * by its servlet context over the server's Engine object, behind the licence gate.
 */
class RESTApiTest {
	private static final String NS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String JSON = "application/json";
	private static final String TEXT = "text/plain";
	private static final String DEFINITION = "application/vnd.sas.decision.definition";
	private static final String REQUEST = "{\"version\":1,\"clientTimeZone\":\"UTC\",\"inputs\":{\"amount\":10}}";

	@TempDir
	static Path folder;

	private static EngineServer server;
	private static Tomcat behindTheGate;
	private static String behindTheGateUrl;
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static void artifact(Path artifacts, String name, String root, String attributes, String body) throws Exception {
		Files.writeString(artifacts.resolve(name + ".xml"), NS + "<" + root + " xmlns=\"urn:ralnoro:ph:rttypes\" name=\"" + name + "\" "
				+ attributes + ">" + body + "</" + root + ">");
	}

	/** An event asking for the price of an amount, and a flow answering amount plus the global Margin. */
	private static void decision(Path artifacts, String event, String flow, String activated) throws Exception {
		artifact(artifacts, event, "EventDefinition", "type=\"REQUESTREPLY\"", "<description>" + event + " price</description>"
				+ "<requestMessage><variables name=\"amount\" type=\"Int\"/></requestMessage>"
				+ "<replyMessage><variables name=\"price\" type=\"Int\"/></replyMessage>");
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
		String active = " activated=\"2026-01-01T00:00:00Z\"";
		decision(artifacts, "Quote", "QuoteFlow", active);
		decision(artifacts, "Offer", "OfferFlow", active);
		decision(artifacts, "Refund", "RefundFlow", "");
		artifact(artifacts, "Margin", "GlobalVariableDefinition", "type=\"Int\"", "<values>5</values>");
		artifact(artifacts, "Bonus", "GlobalVariableDefinition", "type=\"Int\"", "<values>1</values>");
		artifact(artifacts, "$SAS_Activity_Resource", "JDBCConnectionResource", "type=\"JDBC_CONNECTION_RESOURCE\"",
				"<details><driverClassName>org.postgresql.Driver</driverClassName>"
				+ "<serverURL>jdbc:postgresql://127.0.0.1:5432/test</serverURL><user>postgres</user></details>");
		Path settings = folder.resolve("engine.properties");
		Files.writeString(settings, "server.port=0\nengine.artifacts=" + artifacts + "\nplatform.repository.folder="
				+ folder.resolve("store") + "\n");
		server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();

		// The execution API's servlet context over the server's Engine object, behind the licence gate.
		Engine engine = server.getContext().getBean("engine", Engine.class);
		EngineManager engineBehindTheGate = new EngineManager(EngineManager.ExecutionMode.REALTIME, null, null, engine, null, null,
				null, null, null, null) {
			@Override
			public Engine getEngine() {
				return engine;
			}
		};
		GenericWebApplicationContext root = new GenericWebApplicationContext();
		root.registerBean("decisionServicesExecution", DecisionServicesExecution.class,
				() -> new DecisionServicesExecution("http://127.0.0.1/execution", engineBehindTheGate, Executors.newSingleThreadExecutor()));
		root.refresh();
		XmlWebApplicationContext execution = new XmlWebApplicationContext();
		execution.setConfigLocation("classpath:META-INF/sasds-execution-servlet.xml");
		execution.setParent(root);
		behindTheGate = new Tomcat();
		behindTheGate.setBaseDir(folder.resolve("tomcat").toString());
		behindTheGate.getConnector().setPort(0);
		behindTheGate.getConnector().setProperty("address", "127.0.0.1");
		Context context = behindTheGate.addContext("", null);
		Tomcat.addServlet(context, "execution", new DispatcherServlet(execution));
		context.addServletMappingDecoded("/execution/*", "execution");
		behindTheGate.start();
		behindTheGateUrl = "http://127.0.0.1:" + behindTheGate.getConnector().getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		if (behindTheGate != null) {
			behindTheGate.stop();
			behindTheGate.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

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

	private static HttpResponse<String> admin(String method, String path, String contentType, String body) throws Exception {
		return call(method, server.getUrl() + "/administration" + path, JSON, contentType, body);
	}

	private static HttpResponse<String> execution(String method, String path, String accept, String body) throws Exception {
		return call(method, behindTheGateUrl + "/execution" + path, accept, body == null ? null : JSON, body);
	}

	private static JsonNode json(HttpResponse<String> response, int status) throws Exception {
		assertEquals(status, response.statusCode(), response.body());
		return MAPPER.readTree(response.body());
	}

	/** The error body: its status and the start of its message. */
	private static void assertError(HttpResponse<String> response, int status, String message) throws Exception {
		assertEquals("application/vnd.sas.error+json;version=1", response.headers().firstValue("Content-Type").get());
		JsonNode error = json(response, status);
		assertEquals(status, error.get("httpStatusCode").asInt());
		assertTrue(error.get("message").asText().startsWith(message), error.get("message").asText());
	}

	private static List<String> rels(JsonNode links) {
		return links.findValuesAsText("rel");
	}

	@Test
	void executionDecisionDefinitionsComePagedAndInTheFormAndVersionAccepted() throws Exception {
		JsonNode page = json(execution("GET", "/decisionDefinitions?limit=1", JSON, null), 200);
		assertEquals(2, page.get("count").asInt());
		assertEquals(1, page.get("items").size());
		assertEquals(List.of("first", "next", "last"), rels(page.get("links")));
		JsonNode v1 = json(execution("GET", "/decisionDefinitions?name=Offer", DEFINITION + ".summary+json;version=1", null), 200);
		assertEquals("Offer", v1.get("items").get(0).get("decisionId").asText());
		assertFalse(v1.get("items").get(0).has("id"));

		HttpResponse<String> summary = execution("GET", "/decisionDefinitions/Quote", JSON, null);
		assertEquals(DEFINITION + ".summary+json;version=2", summary.headers().firstValue("Content-Type").get());
		assertEquals("Quote price", json(summary, 200).get("description").asText());
		HttpResponse<String> full = execution("GET", "/decisionDefinitions/Quote", DEFINITION + "+json;version=1", null);
		assertEquals(DEFINITION + "+json;version=1", full.headers().firstValue("Content-Type").get());
		assertEquals(1, json(full, 200).get("version").asInt());
		assertEquals(406, execution("GET", "/decisionDefinitions/Quote", DEFINITION + "+json;version=3", null).statusCode());
		assertError(execution("GET", "/decisionDefinitions/Nothing", JSON, null), 404, "Decision definition \"Nothing\"");
	}

	@Test
	void aDecisionIsRefusedWithoutLicenceAndAnswersBehindTheGate() throws Exception {
		String refused = "SAS Decision Services engine license is not valid";
		assertError(call("POST", server.getUrl() + "/execution/decisions/Quote", JSON, JSON, REQUEST), 500, refused);
		assertError(call("GET", server.getUrl() + "/execution/decisionDefinitions", JSON, null, null), 500, refused);

		HttpResponse<String> decision = execution("POST", "/decisions/Quote", JSON, REQUEST);
		assertEquals("application/vnd.sas.decision+json", decision.headers().firstValue("Content-Type").get());
		assertEquals(15, json(decision, 201).get("outputs").get("price").asInt());
		assertError(execution("POST", "/decisions/Nothing", JSON, REQUEST), 404, "");
	}

	@Test
	void aJobIsAccepted() throws Exception {
		assertEquals(202, execution("POST", "/jobs?decisionId=Quote", JSON, REQUEST).statusCode());
	}

	@Test
	void administrationDecisionDefinitionsCarryTheirTimeout() throws Exception {
		assertEquals(List.of("decisionDefinitions", "decisionFlows", "variables"), rels(json(admin("GET", "/", null, null), 200)));
		JsonNode definitions = json(admin("GET", "/decisionDefinitions", null, null), 200);
		assertEquals(3, definitions.get("count").asInt());
		JsonNode quote = json(admin("GET", "/decisionDefinitions/Quote", null, null), 200);
		assertTrue(rels(quote.get("links")).containsAll(List.of("self", "timeout", "timeoutEnabled")));

		assertEquals(204, admin("PUT", "/decisionDefinitions/Quote/timeout", TEXT, "2.5").statusCode());
		assertEquals(204, admin("PUT", "/decisionDefinitions/Quote/timeoutEnabled", TEXT, "true").statusCode());
		assertEquals("2.5", admin("GET", "/decisionDefinitions/Quote/timeout", null, null).body());
		assertEquals("true", admin("GET", "/decisionDefinitions/Quote/timeoutEnabled", null, null).body());
		assertError(admin("PUT", "/decisionDefinitions/Quote/timeout", TEXT, "soon"), 400, "The timeout value \"soon\"");
		assertError(admin("GET", "/decisionDefinitions/Nothing/timeout", null, null), 404, "Decision definition \"Nothing\"");
	}

	@Test
	void decisionFlowsAreFilteredByActiveAndDecision() throws Exception {
		assertEquals(3, json(admin("GET", "/decisionFlows", null, null), 200).get("count").asInt());
		JsonNode inactive = json(admin("GET", "/decisionFlows?active=false", null, null), 200);
		assertEquals("RefundFlow", inactive.get("items").get(0).get("id").asText());
		JsonNode offer = json(admin("GET", "/decisionFlows?decisionId=Offer&active=true", null, null), 200);
		assertEquals(1, offer.get("count").asInt());
		assertEquals("OfferFlow", offer.get("items").get(0).get("id").asText());
		assertEquals("Offer", json(admin("GET", "/decisionFlows/OfferFlow", null, null), 200).get("decisionId").asText());
		assertEquals("true", admin("GET", "/decisionFlows/OfferFlow/active", null, null).body());
		assertError(admin("GET", "/decisionFlows/Nothing", null, null), 404, "");
	}

	@Test
	void anActivatedFlowReachesTheEngineOnSynchronization() throws Exception {
		EngineConnector connector = new EngineConnector(server.getUrl() + "/RDM/Event", null);
		assertEquals(204, admin("PUT", "/decisionFlows/RefundFlow/active", TEXT, "true").statusCode());
		assertEquals(204, admin("POST", "/synchronizeEngine", null, null).statusCode());
		assertTrue(connector.getObject().getActiveFlowNames().contains("RefundFlow"));

		String deactivate = "{\"selection\":[\"RefundFlow\"],\"updates\":[{\"op\":\"replace\",\"path\":\"/active\",\"value\":false}]"
				+ ",\"failurePolicy\":\"rollback\"}";
		JsonNode result = json(admin("POST", "/decisionFlows", JSON, deactivate), 200);
		assertEquals("success", result.get("results").get(0).get("status").asText());
		assertEquals(204, admin("POST", "/synchronizeEngine", null, null).statusCode());
		assertFalse(connector.getObject().getActiveFlowNames().contains("RefundFlow"));
		assertError(admin("POST", "/decisionFlows", JSON, "{\"selection\":[\"RefundFlow\"],\"updates\":[]}"), 400,
				"The batch update request must contain exactly one update row");
	}

	@Test
	void aVariablesValueIsReadAndReplacedAndAnInvalidOneRefused() throws Exception {
		assertEquals("integer", json(admin("GET", "/variables/Bonus", null, null), 200).get("type").asText());
		assertEquals("1", json(admin("GET", "/variables/Bonus/value", null, null), 200).get("items").get(0).asText());
		String collection = "application/vnd.sas.collection+json";
		assertEquals(204, admin("PUT", "/variables/Bonus/value", collection, "{\"items\":[\"7\"]}").statusCode());
		assertEquals("7", json(admin("GET", "/variables/Bonus/value", null, null), 200).get("items").get(0).asText());
		assertError(admin("PUT", "/variables/Bonus/value", collection, "{\"items\":[\"'seven'\"]}"), 400,
				"The value 'seven' is not valid for variable \"Bonus\"");
		assertError(admin("GET", "/variables/Nothing", null, null), 404, "");
	}
}
