/*
 * Starts one engine server for the whole class on a settings file written under the temporary
 * folder, with port 0, repository Dev, the flow artifacts and a user-log schema. The tests then
 * drive events through the engine bean, the EngineAdmin reached over HTTP and the userLog bean.
 * The static fields are shared by every test, so start must run first, and stop shuts the server
 * and clears the OMR folder property. Some tests change engine state through the admin: the user
 * log and statistics are switched back off, but the flow activation test leaves OtherB active.
 */
package com.ralnoro.rtdm.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.dcsv.admin.DecisionServicesAdministration;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.implementation.userlog.UserLog;
import com.ralnoro.rtdm.server.EngineServer;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.UtilActivity;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine server started on a settings file and the artifacts of src/test/resources/flows: events through its engine (every
 * node type, the in-process activities), the user log, statistics and a synchronize after a change.
 */
class EngineFlowsTest {
	/**
	 * Static, so JUnit creates one folder for the class; it holds the settings file and the
	 * repository store.
	 */
	@TempDir
	static Path folder;
	/**
	 * Connected to Dev, the repository named in the settings, to read the stored Util activity
	 * definition.
	 */
	static RDMRepositoryInterface repository;
	static Engine engine;
	/**
	 * Written into the settings as userlog.schema and also created by the user log test, so the
	 * server's user log writes to the table that test queries.
	 */
	static final String SCHEMA = "engineflowstest";

	static EngineServer server;
	static EngineAdmin admin;
	static UserLog userLog;

	/** The engine server on a settings file and the test artifacts; its engine is taken behind the licence gate. */
	@BeforeAll
	static void start() throws Exception {
		Path settings = folder.resolve("engine.properties");
		// server.port=0 lets the system choose the port, so the admin proxy must be built from
		// server.getUrl() after start.
		Files.writeString(settings, "server.port=0\nengine.repository=Dev\nengine.artifacts=" + FlowTestSupport.ARTIFACTS.getAbsolutePath()
				+ "\nplatform.repository.folder=" + folder.resolve("store") + "\nplatform.user=tester\nuserlog.schema=" + SCHEMA + "\n");
		server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();
		engine = server.getContext().getBean("engine", Engine.class);
		userLog = server.getContext().getBean("userLog", UserLog.class);
		// Admin calls go over HTTP to /RDM/Event, as a remote client's would, rather than to a
		// bean in the same context.
		admin = new EngineConnector(server.getUrl() + "/RDM/Event", null, 5000, 5000).getObject();
		// Uses the designer session of FlowTestSupport, not the tester user the server runs as.
		repository = RDMRepositoryFactory.connect("Dev", FlowTestSupport.session());
	}

	@AfterAll
	static void stop() {
		server.stop();
		// FlowTestSupport.repository also sets this system property; clearing it keeps a value
		// from reaching later test classes in the same JVM.
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	/**
	 * Turns a dateTime reply into an Instant so it can be compared with Instant.parse; a missing
	 * reply name throws from FlowTestSupport.data.
	 */
	private static Instant instant(EventResponseType response, String name) {
		return FlowTestSupport.reply(response, name).getDateTime().getVal().toGregorianCalendar().toInstant();
	}

	@Test
	void oneEventRunsEveryNodeTypeAndRepliesEachDataType() {
		// Age 45 and vip false; with the stored Limit 40 this takes the "high" branch and no fault
		// path.
		EventResponseType response = engine.execute(FlowTestSupport.scoreEvent(45, false));

		assertEquals("c1", response.getHeader().getCorrelationId());
		assertEquals("high", FlowTestSupport.reply(response, "level").getString().getVal()); // code node: 45 over global Limit 40
		assertEquals(1500.0, FlowTestSupport.reply(response, "score").getFloat().getVal());  // assignment node
		assertEquals(90L, FlowTestSupport.reply(response, "doubled").getInt().getVal());     // Code activity, concurrent
		assertEquals(450L, FlowTestSupport.reply(response, "bonus").getInt().getVal());      // subflow, concurrent
		assertEquals(Boolean.FALSE, FlowTestSupport.reply(response, "vip").getBoolean().isVal());
		assertEquals(Instant.parse("2030-05-06T07:08:09Z"), instant(response, "now")); // the header's simulation date
		assertEquals(Instant.parse("2020-01-02T03:04:05Z"), instant(response, "since"));
		assertEquals(List.of(45L, 40L), FlowTestSupport.reply(response, "nums").getIntArray().getVal().getItem());
		assertEquals(List.of("a", "b"), FlowTestSupport.reply(response, "tags").getStringArray().getVal().getItem());
		TableType items = FlowTestSupport.reply(response, "items").getTable().getVal();
		assertEquals("qty", items.getColumn().get(1).getName());
		assertEquals(2L, items.getRow().get(0).getCol().get(1).getInt().getVal());
	}

	@Test
	void aSubFlowsGlobalsTakeTheHeadersSimulationDate() {
		assertEquals(Instant.parse("2030-05-06T07:08:09Z"), instant(engine.execute(FlowTestSupport.scoreEvent(45, false)), "asOf")); // BonusFlow's global AsOf
	}

	@Test
	void utilActivityMethodsRunThroughTheActivityFactory() {
		assertInstanceOf(UtilActivity.class, ActivityFactory.createExecutableActivity(repository.getActivity("Util")));
		long start = System.nanoTime();
		EventResponseType response = engine.execute(FlowTestSupport.scoreEvent(45, false));
		// Only a lower bound is checked, so a slow run still passes.
		assertTrue(System.nanoTime() - start >= 40_000_000L); // Echo and Sleep each wait 20 ms
		assertEquals("Ann", FlowTestSupport.reply(response, "echo").getString().getVal());
		assertEquals(new HostInfo().getHostName(), FlowTestSupport.reply(response, "host").getString().getVal());

		// vip true makes the flow call Util Fault; the echo reply shows that nodes run before the
		// fault keep their outputs.
		EventResponseType faulted = engine.execute(FlowTestSupport.scoreEvent(45, true)); // Util Fault, taken by the fault path
		assertEquals("recovered", FlowTestSupport.reply(faulted, "level").getString().getVal());
		assertEquals("Ann", FlowTestSupport.reply(faulted, "echo").getString().getVal());
	}

	@Test
	void theUserLogGetsTheTraceOfEachEvent() throws Exception {
		// The schema is dropped and recreated before logging is turned on, so the poll below can
		// only find the row written by this run.
		try (Connection c = DriverManager.getConnection(FlowTestSupport.POSTGRES, "postgres", ""); Statement s = c.createStatement()) {
			s.execute("drop schema if exists " + SCHEMA + " cascade");
			s.execute("create schema " + SCHEMA);
			s.execute("create table " + SCHEMA + ".ds_user_log (correlation_id varchar(64), log_msg text)");
		}
		// Logging is switched on only around the one event and off again, so other tests' events
		// write no rows.
		admin.setUserLogOn(true);
		TestInput event = FlowTestSupport.scoreEvent(45, false);
		// The query below finds the row by this identity in correlation_id.
		event.getHeader().setIdentity("logged");
		assertEquals("high", FlowTestSupport.reply(new UserLoggingEngine(engine, userLog).execute(event), "level").getString().getVal());
		admin.setUserLogOn(false);
		try (Connection c = DriverManager.getConnection(FlowTestSupport.POSTGRES, "postgres", ""); Statement s = c.createStatement()) {
			String message = null;
			// Up to 100 polls 50 ms apart, about 5 seconds in all, for the row to appear.
			for (int i = 0; i < 100 && message == null; i++) { // sent on the user log's own thread
				Thread.sleep(50);
				ResultSet rs = s.executeQuery("select log_msg from " + SCHEMA + ".ds_user_log where correlation_id = 'logged'");
				message = rs.next() ? rs.getString(1) : null;
			}
			// log_msg holds a TestOutput document, so the trace and the replies can be read back
			// from it.
			TestOutput logged = (TestOutput) new RTDMJaxbContext().getUnmarshaller().unmarshal(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
			assertEquals("ScoreFlow", logged.getTraceItem().getNodeName());
			assertEquals("high", FlowTestSupport.reply(logged, "level").getString().getVal());
		}
	}

	@Test
	void statisticsCountEventsAndNodesOfTheInterval() throws Exception {
		admin.enableStatisticsCollection();
		// Waiting longer than one check period ensures the engine has seen the enabled flag before
		// events are counted.
		Thread.sleep(1500); // each engine looks at the flag every second
		admin.getSystemStatistics(); // starts a new interval
		// With one event in 100 sampled, 100 events make at least one response time, so the
		// average below can be above zero.
		for (int i = 0; i < 100; i++) { // response times are sampled one event in 100
			TestInput bonus = FlowTestSupport.scoreEvent(45, false);
			bonus.setName("Bonus");
			// Only age is kept, the input the Bonus event is run with here.
			bonus.getBody().getData().removeIf(d -> !d.getName().equals("age"));
			engine.execute(bonus);
		}
		SystemStatistics interval = admin.getSystemStatistics();
		admin.disableStatisticsCollection();
		assertEquals(100L, interval.getEventCounts().get("Bonus"));
		assertEquals(100L, interval.getNodeCounts().get("BonusFlow.Compute"));
		assertTrue(interval.getAverageFlowResponseTimeInMilliseconds().get("BonusFlow") > 0);
		// getOrDefault because after the reset the Bonus key may be absent rather than zero.
		assertEquals(0L, admin.getSystemStatistics().getEventCounts().getOrDefault("Bonus", 0L)); // read and reset
	}

	@Test
	void afterAChangeTheEngineRunsTheNewlyActivatedFlow() throws Exception {
		TestInput other = FlowTestSupport.scoreEvent(45, false);
		other.setName("Other");
		// Other is sent with an empty body; its reply only tells which flow answered.
		other.getBody().getData().clear();
		assertEquals("A", FlowTestSupport.reply(engine.execute(other), "who").getString().getVal());
		DecisionServicesAdministration administration = server.getContext().getBean(DecisionServicesAdministration.class);
		// The activator switches OtherA off and OtherB on in the repository, but the running
		// engine keeps answering with A until synchronizeCache reloads it; nothing switches them
		// back afterwards.
		administration.getActivator().processOneFlow("OtherA", "false");
		administration.getActivator().processOneFlow("OtherB", "true");
		assertEquals("A", FlowTestSupport.reply(engine.execute(other), "who").getString().getVal());
		admin.synchronizeCache();
		assertEquals("B", FlowTestSupport.reply(engine.execute(other), "who").getString().getVal());
		assertTrue(admin.getActiveFlowNames().contains("OtherB"));
	}

	@Test
	void aNullArrayIsRepliedEmpty() {
		TestInput event = FlowTestSupport.scoreEvent(45, false);
		// The input array's value is set to null, not to an empty list.
		FlowTestSupport.data(event.getBody().getData(), "tags").getStringArray().setVal(null);
		assertEquals(List.of(), FlowTestSupport.reply(engine.execute(event), "tags").getStringArray().getVal().getItem());
	}

	@Test
	void anUnknownEventOrNoTrueTransitionFailsTheEvent() {
		TestInput unknown = FlowTestSupport.scoreEvent(45, false);
		unknown.setName("Nobody");
		// Nobody has no flow configured, so the engine fails before any node runs.
		assertTrue(assertThrows(RTDMException.class, () -> engine.execute(unknown)).getMessage().contains("No Flow configured for event: Nobody"));
		// Age -1 leaves no outgoing transition true, which fails the event instead of taking a
		// default path.
		RTDMException none = assertThrows(RTDMException.class, () -> engine.execute(FlowTestSupport.scoreEvent(-1, false)));
		assertTrue(none.getMessage().contains("No transitions evaluated to true"), none.getMessage());
	}

	@Test
	void anEventWithNoHeaderIsRefusedAsMalformed() {
		TestInput event = FlowTestSupport.scoreEvent(45, false);
		event.setHeader(null);
		// The message is compared exactly, including the event name Score.
		assertEquals("Malformed Event 'Score': Header is missing", assertThrows(RTDMException.class, () -> engine.execute(event)).getMessage());
	}
}
