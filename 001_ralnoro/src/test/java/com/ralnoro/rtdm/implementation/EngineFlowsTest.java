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
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.UtilActivity;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.cache.SimpleCacheLoader;
import com.ralnoro.rtdm.implementation.cache.provider.SimpleBackingCacheFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutorFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.statistics.StatisticsFacade;
import com.ralnoro.rtdm.implementation.userlog.MessageBuilder;
import com.ralnoro.rtdm.implementation.userlog.UserLogImpl;
import com.ralnoro.rtdm.implementation.userlog.UserLogSender;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Executors;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Events through the engine's flows (every node type, the in-process activities), the user log and statistics. */
class EngineFlowsTest {
	@TempDir
	static Path folder;
	static RDMRepositoryInterface repository;
	static Engine engine;
	static final String SCHEMA = "engineflowstest";

	static UserLogImpl userLog;
	static StatisticsFacade statistics;

	/** The engine over the repository's active items, as the engine start loads them. */
	@BeforeAll
	static void start() throws Exception {
		repository = FlowTestSupport.repository(folder);
		CacheFactory cacheFactory = new CacheFactory(new SimpleBackingCacheFactory(), new ResourceFactory(), new ActivityFactory());
		EventExecutorFactory eventExecutors = new EventExecutorFactory(cacheFactory,
				new RTDMConcurrentExecutorFactory(new ThreadPoolExecutorFactory("Test"), 30000), new TableAccessManager(cacheFactory, "UTC"));
		RTDMExecutor executor = eventExecutors.getExecutor();
		WorkingSet workingSet = new InMemoryWorkingSet("active");
		new ActiveListValidItemsWorkingSetLoader("User Log").load(workingSet, repository);
		new SimpleCacheLoader().load(executor.getRTDMObjectFactory().getCache(), workingSet);
		engine = new Engine(executor);
		userLog = new UserLogImpl(engine, new MessageBuilder(), new UserLogSender("User Log", SCHEMA, engine), Executors.newSingleThreadExecutor());
		statistics = new StatisticsFacade(engine);
		statistics.initialize();
	}

	@AfterAll
	static void stop() {
		statistics.shutdown();
		userLog.shutdown();
		engine.release();
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	private static Instant instant(EventResponseType response, String name) {
		return FlowTestSupport.reply(response, name).getDateTime().getVal().toGregorianCalendar().toInstant();
	}

	@Test
	void oneEventRunsEveryNodeTypeAndRepliesEachDataType() {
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
	void utilActivityMethodsRunThroughTheActivityFactory() {
		assertInstanceOf(UtilActivity.class, ActivityFactory.createExecutableActivity(repository.getActivity("Util")));
		long start = System.nanoTime();
		EventResponseType response = engine.execute(FlowTestSupport.scoreEvent(45, false));
		assertTrue(System.nanoTime() - start >= 40_000_000L); // Echo and Sleep each wait 20 ms
		assertEquals("Ann", FlowTestSupport.reply(response, "echo").getString().getVal());
		assertEquals(new HostInfo().getHostName(), FlowTestSupport.reply(response, "host").getString().getVal());

		EventResponseType faulted = engine.execute(FlowTestSupport.scoreEvent(45, true)); // Util Fault, taken by the fault path
		assertEquals("recovered", FlowTestSupport.reply(faulted, "level").getString().getVal());
		assertEquals("Ann", FlowTestSupport.reply(faulted, "echo").getString().getVal());
	}

	@Test
	void theUserLogGetsTheTraceOfEachEvent() throws Exception {
		try (Connection c = DriverManager.getConnection(FlowTestSupport.POSTGRES, "postgres", ""); Statement s = c.createStatement()) {
			s.execute("drop schema if exists " + SCHEMA + " cascade");
			s.execute("create schema " + SCHEMA);
			s.execute("create table " + SCHEMA + ".ds_user_log (correlation_id varchar(64), log_msg text)");
		}
		userLog.setUserLogOn(true);
		TestInput event = FlowTestSupport.scoreEvent(45, false);
		event.getHeader().setIdentity("logged");
		assertEquals("high", FlowTestSupport.reply(new UserLoggingEngine(engine, userLog).execute(event), "level").getString().getVal());
		userLog.setUserLogOn(false);
		try (Connection c = DriverManager.getConnection(FlowTestSupport.POSTGRES, "postgres", ""); Statement s = c.createStatement()) {
			String message = null;
			for (int i = 0; i < 100 && message == null; i++) { // sent on the user log's own thread
				Thread.sleep(50);
				ResultSet rs = s.executeQuery("select log_msg from " + SCHEMA + ".ds_user_log where correlation_id = 'logged'");
				message = rs.next() ? rs.getString(1) : null;
			}
			TestOutput logged = (TestOutput) new RTDMJaxbContext().getUnmarshaller().unmarshal(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
			assertEquals("ScoreFlow", logged.getTraceItem().getNodeName());
			assertEquals("high", FlowTestSupport.reply(logged, "level").getString().getVal());
		}
	}

	@Test
	void statisticsCountEventsAndNodesOfTheInterval() throws Exception {
		statistics.enableStatisticsCollection();
		Thread.sleep(1500); // each engine looks at the flag every second
		statistics.getSystemStatistics(true); // starts a new interval
		for (int i = 0; i < 100; i++) { // response times are sampled one event in 100
			TestInput bonus = FlowTestSupport.scoreEvent(45, false);
			bonus.setName("Bonus");
			bonus.getBody().getData().removeIf(d -> !d.getName().equals("age"));
			engine.execute(bonus);
		}
		SystemStatistics interval = statistics.getSystemStatistics(true);
		statistics.disableStatisticsCollection();
		assertEquals(100L, interval.getEventCounts().get("Bonus"));
		assertEquals(100L, interval.getNodeCounts().get("BonusFlow.Compute"));
		assertTrue(interval.getAverageFlowResponseTimeInMilliseconds().get("BonusFlow") > 0);
		assertEquals(0L, statistics.getSystemStatistics(true).getEventCounts().getOrDefault("Bonus", 0L)); // read and reset
	}

	@Test
	void aNullArrayIsRepliedEmpty() {
		TestInput event = FlowTestSupport.scoreEvent(45, false);
		FlowTestSupport.data(event.getBody().getData(), "tags").getStringArray().setVal(null);
		assertEquals(List.of(), FlowTestSupport.reply(engine.execute(event), "tags").getStringArray().getVal().getItem());
	}

	@Test
	void anUnknownEventOrNoTrueTransitionFailsTheEvent() {
		TestInput unknown = FlowTestSupport.scoreEvent(45, false);
		unknown.setName("Nobody");
		assertTrue(assertThrows(RTDMException.class, () -> engine.execute(unknown)).getMessage().contains("No Flow configured for event: Nobody"));
		RTDMException none = assertThrows(RTDMException.class, () -> engine.execute(FlowTestSupport.scoreEvent(-1, false)));
		assertTrue(none.getMessage().contains("No transitions evaluated to true"), none.getMessage());
	}
}
