/*
 * Tests the flow activation tool against a live engine server whose repository sits in a per-test
 * temporary folder. Each test starts with QuotePlus as the only active flow on the Quote event.
 * The tool is driven through ActivationTool.run with a settings file and a flow-list file. Results
 * are checked three ways: the tool's printed text, the engine's list of active flows, and the
 * price the engine's Quote flow returns. One test drives ActivationValidatorImpl directly on
 * in-memory working sets instead.
 */
package com.ralnoro.tap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionAlreadyInUseByAnotherFlow;
import com.ralnoro.analytics.ph.common.validation.results.InvalidTransitionExpression;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.server.EngineServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The activation tool against an engine server on 127.0.0.1, the engine found in the platform metadata settings. */
class ActivationToolTest {
	/**
	 * JUnit gives each test a new folder, so every test starts from a fresh repository copy.
	 */
	@TempDir
	Path folder;

	private Properties engineSettings;
	private EngineServer engine;
	private String settings;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * The settings file is written only after engine.start(), because it embeds engine.getUrl() as
	 * the manager's address.
	 */
	@BeforeEach
	void start() throws Exception {
		engineSettings = EngineServer.loadSettings(null);
		engineSettings.setProperty("server.port", "0");
		engineSettings.setProperty("engine.artifacts", "file:" + new java.io.File("src/test/resources/tools").getAbsolutePath());
		engineSettings.setProperty("platform.repository.folder", folder.resolve("repository").toString());
		engine = new EngineServer(engineSettings);
		engine.start();
		settings = settings("DSVCManageActivation");
	}

	@AfterEach
	void stop() {
		engine.stop();
	}

	/** Settings naming engine Engine1: the engine server's repository, its admin URL. */
	private String settings(String capabilities) throws Exception {
		// The file name includes the capabilities, so the no-capability settings written in one
		// test do not overwrite the main settings file.
		Path file = folder.resolve("activator-" + capabilities + ".properties");
		// The empty final element leaves a trailing newline after the last property.
		Files.writeString(file, String.join("\n", "platform.repository.folder=" + engineSettings.getProperty("platform.repository.folder"),
				"platform.user=activator", "platform.user.capabilities=" + capabilities,
				"platform.metadata.ServerComponent.Engine1.ClassIdentifier=5C498B69-E34F-4e89-9B6A-C4744DF115EC",
				"platform.metadata.ServerComponent.Engine1.Properties.EngineRepository=" + engineSettings.getProperty("engine.repository"),
				"platform.metadata.ServerComponent.Engine1.SourceConnections=Engine1Connection",
				"platform.metadata.TCPIPConnection.Engine1Connection.Properties.SOAPAddress=" + engine.getUrl() + "/RTDM/Manager",
				"activator.engine=Engine1", "activator.user=activator", "activator.password=", "activator.domain=DefaultAuth", ""));
		return file.toString();
	}

	/**
	 * Clearing the buffer first means each result holds only this call's output. The result is the
	 * returned boolean, a newline, then everything the tool printed, which is the form all
	 * assertions compare against.
	 */
	private String run(String... args) throws Exception {
		output.reset();
		boolean done = ActivationTool.run(args, new PrintStream(output, true, StandardCharsets.UTF_8));
		return done + "\n" + output.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Writes one name per line followed by a blank line. Every call overwrites the same flows.txt,
	 * so each argument list replaces the previous one.
	 */
	private String flows(String... names) throws Exception {
		Path file = folder.resolve("flows.txt");
		Files.writeString(file, String.join("\n", names) + "\n\n");
		return file.toString();
	}

	private List<String> engineFlows() {
		return engine.getContext().getBean(EngineAdmin.class).getActiveFlowNames();
	}

	/** The price the engine's Quote flow gives for 10. */
	private long quote() {
		ObjectFactory factory = new ObjectFactory();
		EventType event = factory.createEventType();
		event.setName("Quote");
		event.setHeader(factory.createHeaderType());
		event.getHeader().setIdentity("quote-1");
		event.getHeader().setClientTimeZoneID("UTC");
		DataType amount = factory.createDataType();
		amount.setName("amount");
		amount.setInt(factory.createInt());
		amount.getInt().setVal(10L);
		event.setBody(factory.createBody());
		event.getBody().getData().add(amount);
		return engine.getContext().getBean("engine", Engine.class).execute(event).getBody().getData().get(0).getInt().getVal();
	}

	/** A working set as the repository gives a candidate: a flow on an event, with the rule of its one transition, and the event. */
	private static WorkingSet candidate(String flowName, String eventName, String rule) {
		String ns = "xmlns=\"urn:ralnoro:ph:rttypes\"";
		WorkingSet ws = new InMemoryWorkingSet(flowName);
		ws.addEvent((EventDefinition) read("<EventDefinition " + ns + " name=\"" + eventName + "\" type=\"REQUESTREPLY\" timeoutEnabled=\"false\">"
				+ "<requestMessage/><replyMessage/></EventDefinition>"));
		ws.addFlow((FlowDefinition) read("<FlowDefinition " + ns + " name=\"" + flowName + "\" eventName=\"" + eventName + "\" timeoutEnabled=\"false\">"
				+ "<startNode name=\"Start\"><transitions name=\"toAnswer\" destinationNodeName=\"Answer\"><rule>" + rule + "</rule></transitions></startNode>"
				+ "<replyNodes name=\"Answer\"/></FlowDefinition>"));
		return ws;
	}

	private static Object read(String xml) {
		return new RTDMJaxbContext().getUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void candidatesAreCheckedOneByOneAfterTheFlowsTheyReplace() {
		ActivationValidatorImpl validator = new ActivationValidatorImpl();
		List<String> replaced = new ArrayList<>();
		// X is on E1, and candidate A is on E1 too, so X ends up in replaced. B sits on its own
		// event, E2. C's rule is the quoted 'x' rather than true, and it accounts for the single
		// InvalidTransitionExpression.
		Collection<ValidationResult> errors = validator.testCandidates(candidate("X", "E1", "true"), List.of("A", "B", "C"),
				List.of(candidate("A", "E1", "true"), candidate("B", "E2", "true"), candidate("C", "E3", "'x'")), replaced);
		assertEquals(List.of("X"), replaced);
		assertEquals(1, errors.size());
		assertTrue(errors.iterator().next() instanceof InvalidTransitionExpression, errors.toString());

		// three candidates on one event are reported, and none of them counts as replaced
		replaced.clear();
		// The current working set is empty, so any conflict comes from the three candidates
		// competing for E1 among themselves.
		errors = validator.testCandidates(new InMemoryWorkingSet("Active"), List.of("A", "B", "C"),
				List.of(candidate("A", "E1", "true"), candidate("B", "E1", "true"), candidate("C", "E1", "true")), replaced);
		assertFalse(errors.isEmpty());
		assertTrue(errors.stream().allMatch(e -> e instanceof EventDefinitionAlreadyInUseByAnotherFlow), errors.toString());
		assertTrue(replaced.isEmpty());
	}

	@Test
	void activatedFlowReplacesTheActiveOneOnTheEngineAndDeactivatedLeavesIt() throws Exception {
		// The list command prints the active flow names, one per line.
		assertEquals("true\nQuotePlus\n", run(settings, "list"));
		assertEquals(15L, quote());

		// One activation both activates QuoteDouble and deactivates QuotePlus in the repository,
		// then notifies the engine. The price moves from 15 to 20 as QuoteDouble takes over.
		assertEquals("true\nRepository updated: active [QuoteDouble], inactive [QuotePlus]\nEngine updated\n",
				run(settings, "activate", flows("QuoteDouble")));
		assertEquals(List.of("QuoteDouble"), engineFlows());
		assertEquals(20L, quote());
		assertEquals("true\nQuoteDouble\n", run(settings, "list"));

		// After deactivation no flow is active, so list prints only the status line.
		assertEquals("true\nRepository updated: active [], inactive [QuoteDouble]\nEngine updated\n",
				run(settings, "deactivate", flows("QuoteDouble")));
		assertEquals(List.of(), engineFlows());
		assertEquals("true\n", run(settings, "list"));
	}

	@Test
	void namesThatAreNoFlowOrInTheWrongStateAndUsersWithoutTheCapabilityAreRefused() throws Exception {
		// Three refusals: an unknown name, activating a flow that is already active, and
		// deactivating one that is not.
		assertEquals("false\nThe FLOW \"NoSuchFlow\" was not found in the repository.\n", run(settings, "activate", flows("NoSuchFlow")));
		assertEquals("false\nFlow QuotePlus is already active, or not active, or no flow\n", run(settings, "activate", flows("QuotePlus")));
		assertEquals("false\nFlow QuoteDouble is already active, or not active, or no flow\n", run(settings, "deactivate", flows("QuoteDouble")));
		System.clearProperty("platform.user.capabilities"); // the engine server's, over the tool's settings
		// The settings("") user has no capabilities and is refused. The engine still lists
		// QuotePlus afterwards, showing none of the refused calls changed it.
		assertEquals("false\nUser activator may not activate or deactivate flows\n", run(settings(""), "deactivate", flows("QuotePlus")));
		assertEquals(List.of("QuotePlus"), engineFlows());
	}

	@Test
	void failedEngineNotificationRollsTheRepositoryBack() throws Exception {
		// With the engine stopped, the repository update still succeeds but the notification
		// fails. The tool then applies the reverse update, which is the last line it prints.
		engine.stop();
		String rolledBack = run(settings, "activate", flows("QuoteDouble"));
		assertTrue(rolledBack.startsWith("false\nRepository updated: active [QuoteDouble], inactive [QuotePlus]\n"
				+ "Engine not updated, repository change rolled back: "), rolledBack);
		assertTrue(rolledBack.endsWith("Repository updated: active [QuotePlus], inactive [QuoteDouble]\n"), rolledBack);
		// list still works with the engine down because it reads the repository folder directly,
		// and it shows QuotePlus active again.
		assertEquals("true\nQuotePlus\n", run(settings, "list"));
	}
}
