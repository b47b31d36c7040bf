/*
 * Tests the monitor that switches statistics collection on engines, pulls each engine's system
 * statistics into the realtime statistics repository, and sums stored samples over a time window.
 * Each test gets a fresh schema and one in-memory engine on 9001, and the monitor's lookup returns
 * that engine for any identity. A second monitor in one test adds an engine that hangs. The
 * monitor gets a two-thread executor, and collected samples are read back by polling rather than
 * at once. After each test the monitor is shut down before the executor.
 */
package com.ralnoro.tap.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tap.controller.ControllerTestSupport.MemoryEngine;
import com.ralnoro.tap.controller.data.internal.JdbcClusterRepository;
import com.ralnoro.tap.controller.data.internal.JdbcRealtimeStatisticsRepository;
import com.ralnoro.tap.controller.monitor.SystemStatistics;
import com.ralnoro.tap.controller.monitor.SystemStatistics.ActivityDetails;
import com.ralnoro.tap.controller.monitor.internal.MonitorImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonitorTest {

	/**
	 * Shared by both monitors in a test and shut down only after the monitor.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private JdbcClusterRepository cluster;
	private JdbcRealtimeStatisticsRepository statistics;
	private MemoryEngine engine;
	private MonitorImpl monitor;

	@BeforeEach
	void setUp() throws Exception {
		DataSource ds = ControllerTestSupport.freshSchema();
		cluster = new JdbcClusterRepository(ds, ControllerTestSupport.SCHEMA);
		engine = new MemoryEngine(cluster.newEngineInfo("127.0.0.1", 9001));
		statistics = new JdbcRealtimeStatisticsRepository(ds, ControllerTestSupport.SCHEMA);
		monitor = new MonitorImpl(cluster, statistics, info -> engine, executor, -1, 5);
		monitor.initialize();
	}

	@AfterEach
	void tearDown() {
		monitor.shutdown();
		executor.shutdown();
	}

	/**
	 * Sample for a minute ending at end: its start is 60 seconds earlier, Score counts the given
	 * events and Idle zero, and node-1 counts twice the events. With events 3, node-1 gets 6;
	 * Score's response time is the given value.
	 */
	private SystemStatistics sample(XMLGregorianCalendar end, long events, double response) {
		Map<String, ActivityDetails> activities = new HashMap<>();
		activities.put("node-1", new ActivityDetails("Scoring", "score"));
		return new SystemStatistics(statistics.getTimestampOlderThanSeconds(end, 60), end,
				new HashMap<>(Map.of("Score", events, "Idle", 0L)), activities,
				new HashMap<>(Map.of("node-1", events * 2)), new HashMap<>(Map.of("Score", response)));
	}

	// The writer stores a sample's flow response times last, so the average shows a whole sample.
	private SystemStatistics waitForStatistics(long events, double average) throws InterruptedException {
		// Polls up to 100 times at 50 ms. If nothing matches, it returns the last read anyway so
		// the caller's assertions show the actual values.
		for (int i = 0; i < 100; i++) {
			SystemStatistics s = monitor.getSystemStatisticsForLastMinutes(5);
			if (Long.valueOf(events).equals(s.getEventCounts().get("Score"))
					&& Double.valueOf(average).equals(s.getAverageFlowResponseTimeInMilliseconds().get("Score"))) {
				return s;
			}
			Thread.sleep(50);
		}
		return monitor.getSystemStatisticsForLastMinutes(5);
	}

	@Test
	void collectedStatisticsAggregateForLastMinutes() throws Exception {
		// Counters start off, and enabling them switches collection on at the engine.
		assertFalse(monitor.isCountersEnabled());
		monitor.enableCounters();
		assertTrue(engine.collecting);
		assertTrue(monitor.isCountersEnabled());

		// Samples of 3 events at 10 ms and 5 events at 20 ms sum to 8 events and 6 + 10 = 16 node
		// counts. The response time is the plain mean (10 + 20) / 2 = 15, not the event-weighted
		// 16.25, and Idle's zero count does not appear.
		engine.nextStatistics = sample(statistics.getCurrentTimestamp(), 3, 10.0);
		monitor.collectStatistics();
		engine.nextStatistics = sample(statistics.getCurrentTimestamp(), 5, 20.0);
		monitor.collectStatistics();

		SystemStatistics s = waitForStatistics(8, 15.0);
		assertEquals(Map.of("Score", 8L), s.getEventCounts());
		assertEquals(Map.of("node-1", 16L), s.getNodeCounts());
		assertEquals(15.0, s.getAverageFlowResponseTimeInMilliseconds().get("Score"), 1e-9);
		assertEquals("Scoring", s.getActivityNameMap().get("node-1").getActivityName());

		monitor.disableCounters();
		assertFalse(engine.collecting);
	}

	@Test
	void countersSwitchOnEveryEngineAndAnEngineThatHangsHoldsNoCollectionUp() throws Exception {
		// Enable and disable each take 500 ms, and the statistics call blocks for 60 seconds.
		MemoryEngine slow = new MemoryEngine(cluster.newEngineInfo("127.0.0.1", 9002)) {
			private void pause(long millis) {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void enableStatisticsCollection() {
				pause(500);
				super.enableStatisticsCollection();
			}

			@Override
			public void disableStatisticsCollection() {
				pause(500);
				super.disableStatisticsCollection();
			}

			@Override
			public SystemStatistics getSystemStatistics() {
				pause(60000);
				return null;
			}
		};
		// The slow engine answers for its own identity and the quick one for every other.
		MonitorImpl both = new MonitorImpl(cluster, statistics, info -> info.equals(slow.info) ? slow : engine, executor, -1, 2);
		both.initialize();
		try {
			both.enableCounters();
			// Both engines must be switched on and off, despite the delays.
			assertTrue(engine.collecting && slow.collecting);
			both.disableCounters();
			assertFalse(engine.collecting || slow.collecting);

			engine.nextStatistics = sample(statistics.getCurrentTimestamp(), 3, 10.0);
			// Collection must return within 10 seconds although one engine blocks for 60, and the
			// quick engine's sample must still be stored.
			assertTimeoutPreemptively(Duration.ofSeconds(10), both::collectStatistics);
			assertEquals(3L, waitForStatistics(3, 10.0).getEventCounts().get("Score"));
		} finally {
			both.shutdown();
		}
	}

	@Test
	void oldRecordsAreClearedAndAllDataCanBe() throws Exception {
		// An old sample with 7 events and a current one with 2; null bounds sum all rows to 9,
		// while the five-minute window keeps only the 2.
		statistics.newSystemStatistics(engine.info, sample(statistics.getTimestampOlderThan(40), 7, 1.0));
		statistics.newSystemStatistics(engine.info, sample(statistics.getCurrentTimestamp(), 2, 1.0));
		assertEquals(9L, monitor.getSystemStatistics(null, null).getEventCounts().get("Score"));
		assertEquals(2L, monitor.getSystemStatisticsForLastMinutes(5).getEventCounts().get("Score"));

		// Clearing records older than 30 removes only the old sample; the activity map still holds
		// node-1 from the kept one.
		monitor.clearRecordsOlderThan(30);
		SystemStatistics kept = monitor.getSystemStatistics(null, null);
		assertEquals(2L, kept.getEventCounts().get("Score"));
		assertEquals(1, kept.getActivityNameMap().size());

		// After clearing all data, all four maps come back empty rather than null.
		monitor.clearAllRealtimeData();
		SystemStatistics none = monitor.getSystemStatistics(null, null);
		assertTrue(none.getEventCounts().isEmpty());
		assertTrue(none.getNodeCounts().isEmpty());
		assertTrue(none.getActivityNameMap().isEmpty());
		assertTrue(none.getAverageFlowResponseTimeInMilliseconds().isEmpty());
	}
}
