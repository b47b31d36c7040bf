/*
 * Writes an artifact folder (event, global variable, flow and JDBC resource definitions) and a
 * settings file into a class-wide temp folder. It then starts one EngineServer from them the way
 * `main` does, and stops it after all tests. The tests reach the running server three ways: as an
 * EngineAdmin proxy over HTTP, through the `engineManager` bean, and through the `engine` bean
 * called directly.
 */
package com.ralnoro.rtdm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.EngineManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine server started as its main does, on a settings file and an artifact folder written here. */
class EngineServerTest {
	@TempDir
	static Path dir;

	static EngineServer server;

	@BeforeAll
	static void start() throws Exception {
		Path artifacts = Files.createDirectories(dir.resolve("artifacts"));
		// The request carries `name` and the reply carries `greeting`, both strings.
		Files.writeString(artifacts.resolve("Greet.xml"), "<EventDefinition xmlns='urn:ralnoro:ph:rttypes' name='Greet' type='REQUESTREPLY' timeoutEnabled='false'>"
				+ "<requestMessage><variables name='name' type='String'/></requestMessage>"
				+ "<replyMessage><variables name='greeting' type='String'/></replyMessage></EventDefinition>");
		// The value is an expression, so the quoted 'Hello' evaluates to the string Hello.
		Files.writeString(artifacts.resolve("Salute.xml"), "<GlobalVariableDefinition xmlns='urn:ralnoro:ph:rttypes' name='Salute' type='String'>"
				+ "<values>'Hello'</values></GlobalVariableDefinition>");
		// Start → Compose → Reply, each step on a TRUE rule. Compose sets greeting to `salute ||
		// ', ' || name`, where salute is mapped from the Salute global and name from the request;
		// for name Ada this gives Hello, Ada.
		Files.writeString(artifacts.resolve("GreetFlow.xml"), "<FlowDefinition xmlns='urn:ralnoro:ph:rttypes' name='GreetFlow' eventName='Greet' timeoutEnabled='false' activated='2026-01-01T00:00:00Z'>"
				+ "<startNode name='Start'><transitions name='t1' destinationNodeName='Compose'><rule>TRUE</rule></transitions></startNode>"
				+ "<assignmentNodes name='Compose'><transitions name='t2' destinationNodeName='Reply'><rule>TRUE</rule></transitions>"
				+ "<assignments processVariableName='greeting'><expr>salute || ', ' || name</expr></assignments></assignmentNodes>"
				+ "<replyNodes name='Reply'><replyMappings caller='greeting' callee='greeting'/></replyNodes>"
				+ "<processVariables name='name' type='String'/><processVariables name='salute' type='String'/>"
				+ "<processVariables name='greeting' type='String'/>"
				+ "<globalVariableToProcessVariableMappings caller='Salute' callee='salute'/>"
				+ "<requestMappings caller='name' callee='name'/></FlowDefinition>");
		Files.writeString(artifacts.resolve("ActivityResource.xml"), "<JDBCConnectionResource xmlns='urn:ralnoro:ph:rttypes' "
				+ "name='$SAS_Activity_Resource' type='JDBC_CONNECTION_RESOURCE'><details><driverClassName>org.postgresql.Driver</driverClassName>"
				+ "<serverURL>jdbc:postgresql://127.0.0.1:5432/test</serverURL><user>postgres</user></details></JDBCConnectionResource>");
		Path settings = dir.resolve("engine.properties");
		// Port 0 gives a free port, which `getUrl()` reports later. The artifacts path and store
		// folder point into the temp folder.
		Files.writeString(settings, "server.port=0\nengine.repository=Test\nengine.artifacts=" + artifacts
				+ "\nplatform.repository.folder=" + dir.resolve("store") + "\nplatform.user=tester\n");
		server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void engineAdminAnswersOverHttpAtTheUrlEngineConnectorRewrites() throws Exception {
		// The connector is given the event URL and both timeouts set to 5000, and `getObject()`
		// returns the admin proxy used below.
		EngineAdmin admin = new EngineConnector(server.getUrl() + "/RDM/Event", null, 5000, 5000).getObject();
		admin.synchronizeCache();
		// Only GreetFlow is defined in the artifacts, so this is the entire active list.
		assertEquals(List.of("GreetFlow"), admin.getActiveFlowNames());
		// The switch is set both ways to show each change reaches the server and is read back, not
		// just one fixed state.
		admin.setUserLogOn(true);
		assertTrue(admin.isUserLogOn());
		admin.setUserLogOn(false);
		assertFalse(admin.isUserLogOn());
	}

	@Test
	void theLicenceGateRefusesTheEngine() {
		EngineManager manager = server.getContext().getBean("engineManager", EngineManager.class);
		// Asking the manager for the engine goes through the licence check and fails; the next
		// test calls the `engine` bean directly and succeeds.
		RTDMException refusal = assertThrows(RTDMException.class, manager::getEngine);
		assertTrue(refusal.getMessage().contains("license is not valid"), refusal.getMessage());
	}

	@Test
	void theEngineBehindTheGateRepliesFromTheInputAndTheGlobal() {
		ObjectFactory factory = new ObjectFactory();
		EventType event = factory.createEventType();
		event.setName("Greet");
		event.setHeader(factory.createHeaderType());
		event.getHeader().setIdentity("request-1");
		event.getHeader().setClientTimeZoneID("UTC");
		DataType name = factory.createDataType();
		name.setName("name");
		name.setString(factory.createString());
		name.getString().setVal("Ada");
		event.setBody(factory.createBody());
		event.getBody().getData().add(name);

		EventResponseType response = server.getContext().getBean("engine", Engine.class).execute(event);

		// The reply's correlation id is the request's identity.
		assertEquals("request-1", response.getHeader().getCorrelationId());
		DataType greeting = response.getBody().getData().get(0);
		assertEquals("greeting", greeting.getName());
		assertEquals("Hello, Ada", greeting.getString().getVal());
	}
}
