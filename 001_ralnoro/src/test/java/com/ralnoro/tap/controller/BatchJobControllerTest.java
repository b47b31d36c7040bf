/*
 * Tests the batch job controller against a fresh PostgreSQL schema, with in-memory engines whose
 * answers each test sets by hand. A job moves from the queue (submitJob) to an engine
 * (dispatchJobs), and then to a final status through getJobStatus, updateStatus or notifyComplete;
 * the JDBC repositories read back what each step stored. The controller finds engines through the
 * `engines` map, so register must run before dispatchJobs for a job to get an engine. Two tests
 * build their own controller: one uses the real HTTP engine factory against a closed port, the
 * other a repository whose first call fails.
 */
package com.ralnoro.tap.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tap.controller.ControllerTestSupport.MemoryEngine;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.batch.JobStatistics;
import com.ralnoro.tap.controller.batch.JobStatus;
import com.ralnoro.tap.controller.batch.internal.BatchJobControllerImpl;
import com.ralnoro.tap.controller.data.internal.JdbcClusterRepository;
import com.ralnoro.tap.controller.data.internal.JdbcJobRepository;
import com.ralnoro.tap.controller.engine.EngineJobStatus;
import com.ralnoro.tap.controller.engine.internal.EngineControllerFactoryImpl;
import com.ralnoro.tap.controller.monitor.SystemStatistics.ActivityDetails;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BatchJobControllerTest {

	/**
	 * Engine identity to in-memory engine; the controller's engine lambda looks up here, and an
	 * identity never registered gets null from the map.
	 */
	private final Map<EngineInfo, MemoryEngine> engines = new HashMap<>();
	private DataSource ds;
	private JdbcClusterRepository cluster;
	private BatchJobControllerImpl controller;

	@BeforeEach
	void setUp() throws Exception {
		ds = ControllerTestSupport.freshSchema();
		cluster = new JdbcClusterRepository(ds, ControllerTestSupport.SCHEMA);
		// The notifier URL points at port 1 on loopback. This controller is never initialized,
		// unlike the one given 1 in the scheduled test, so each test drives dispatch and status
		// checks by calling them directly.
		controller = new BatchJobControllerImpl(cluster, new JdbcJobRepository(ds, ControllerTestSupport.SCHEMA),
				info -> engines.get(info), "http://127.0.0.1:1/notifier", -1);
	}

	/**
	 * Adds the engine to the cluster tables and puts a matching in-memory engine in the map. The
	 * controller then both lists the engine and can reach it.
	 */
	private MemoryEngine register(int port) {
		EngineInfo info = cluster.newEngineInfo("127.0.0.1", port);
		MemoryEngine engine = new MemoryEngine(info);
		engines.put(info, engine);
		return engine;
	}

	/**
	 * Every job from this helper uses the same tables, overwrite on, multithreading off and a
	 * global Europe/Paris override; only the event name varies.
	 */
	private long submit(String eventName) {
		return controller.submitJob(eventName, "INLIB", "in_table", "OUTLIB", "out_table", "STATS", "stats_table",
				true, false, Job.TimeZoneOverride.GLOBAL, "Europe/Paris");
	}

	@Test
	void submittedJobIsQueuedRow() {
		// The schema is new, so the first two submissions get ids 1 and 2, and the queue lists
		// them in submission order.
		long first = submit("Score");
		long second = submit("Score");
		assertEquals(1, first);
		assertEquals(2, second);

		Job job = controller.getJob(first);
		assertEquals("Score", job.getEventName());
		assertEquals("in_table", job.getInTableName());
		assertTrue(job.isOverwriteOutputTable());
		assertFalse(job.isMultithreaded());
		assertEquals(Job.TimeZoneOverride.GLOBAL, job.getTimeZoneOverride());
		assertEquals("Europe/Paris", job.getGlobalTimeZoneOverrideValue());
		assertNotNull(job.getCreated());
		assertTrue(controller.getJobStatus(first).isQueued());
		assertArrayEquals(new long[] { first, second }, controller.getJobQueue());
	}

	@Test
	void queuedJobCancelsButStartedOneDoesNot() {
		// With one engine, dispatch sends the first job to it and the later job stays queued. Only
		// the queued job can be cancelled, which deletes its row; a dispatched job and the unknown
		// id 42 both give false.
		register(9001);
		long started = submit("Score");
		controller.dispatchJobs();
		long queued = submit("Score");

		assertTrue(controller.cancelJob(queued));
		assertNull(controller.getJob(queued));
		assertEquals(0, controller.getJobQueue().length);
		assertFalse(controller.cancelJob(started));
		assertFalse(controller.cancelJob(42));
	}

	@Test
	void dispatchedJobIsFollowedToCompleteWithStatistics() {
		MemoryEngine engine = register(9001);
		long id = submit("Score");

		controller.dispatchJobs();
		assertEquals(1, engine.started.size());
		assertEquals(id, engine.started.get(0).getId());
		// getClusterStatus maps each busy engine to the id of the job it runs.
		assertEquals(Map.of(engine.info, id), controller.getClusterStatus());
		assertEquals(0, controller.getJobQueue().length);

		// Arguments are notFound, fatal, message, completed, total and done: 10 transactions with
		// 4 done and not completed, so the job reads as active with 4 completed.
		engine.statuses.put(id, engine.status(false, false, null, false, 10, 4));
		JobStatus running = controller.getJobStatus(id);
		assertTrue(running.isActive());
		assertEquals(4, running.getCompletedTransactions());

		// A completed status with 10 of 10 done and 1 error, plus event counts, activity names,
		// node counts and average response times. notifyComplete fetches it, stores the final
		// status and statistics, and frees the engine.
		EngineJobStatus done = new EngineJobStatus(engine.info, false, false, null, true, 10, 10, 1,
				Map.of("Score", 10L), Map.of("node-1", new ActivityDetails("Scoring", "score")),
				Map.of("node-1", 7L), Map.of("Score", 2.5));
		engine.statuses.put(id, done);
		controller.notifyComplete(id);

		JobStatus status = controller.getJobStatus(id);
		assertFalse(status.isActive());
		assertFalse(status.isHasError());
		assertNotNull(status.getEndTime());
		assertEquals(10, status.getTotalTransactions());
		assertEquals(1, status.getErrorTransactions());
		JobStatistics stats = controller.getJobStatistics(id);
		assertEquals(Map.of("Score", 10L), stats.getEventCounts());
		assertEquals(Map.of("node-1", 7L), stats.getNodeCounts());
		assertEquals(Map.of("Score", 2.5), stats.getAverageFlowResponseTimeInMilliseconds());
		assertEquals("score", stats.getActivityNameMap().get("node-1").getActivityMethodName());
		// Once the job is complete, the engine is no longer listed as busy.
		assertTrue(controller.getClusterStatus().isEmpty());
	}

	@Test
	void jobWaitsWhileNoEngineIsFree() {
		// No engine is registered yet, so dispatch leaves the first job in the queue.
		long first = submit("Score");
		controller.dispatchJobs();
		assertArrayEquals(new long[] { first }, controller.getJobQueue());

		MemoryEngine down = register(9001);
		// While down, startBatchJob throws, so the first job lands on the engine at 9002; the
		// second waits because 9002 is now busy.
		down.down = true;
		MemoryEngine up = register(9002);
		long second = submit("Score");
		controller.dispatchJobs();
		assertEquals(first, up.started.get(0).getId());
		assertArrayEquals(new long[] { second }, controller.getJobQueue());

		// After 9001 accepts again it takes the second job; with both engines busy, the third
		// waits.
		down.down = false;
		controller.dispatchJobs();
		assertEquals(second, down.started.get(0).getId());
		long third = submit("Score");
		controller.dispatchJobs();
		assertArrayEquals(new long[] { third }, controller.getJobQueue());
	}

	@Test
	void unreachableEngineLeavesJobQueued() throws Exception {
		int closedPort;
		// Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
		// real factory's start request cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		EngineInfo info = cluster.newEngineInfo("127.0.0.1", closedPort);
		BatchJobControllerImpl real = new BatchJobControllerImpl(cluster, new JdbcJobRepository(ds, ControllerTestSupport.SCHEMA),
				new EngineControllerFactoryImpl("http", "/RTDM/Manager", 1000, 1000), "http://127.0.0.1:1/notifier", -1);
		long id = real.submitJob("Score", null, "in", null, "out", null, null, false, true, Job.TimeZoneOverride.NONE, null);

		real.dispatchJobs();
		// The failed start must leave the job queued, no engine busy, no active flows, and the
		// engine still listed in the cluster.
		assertArrayEquals(new long[] { id }, real.getJobQueue());
		assertTrue(real.getClusterStatus().isEmpty());
		assertTrue(real.getActiveFlowNames().isEmpty());
		assertEquals(info, cluster.getAllEngineInfo().get(0));
	}

	@Test
	void scheduledCheckGoesOnAfterARunThatFailed() throws Exception {
		MemoryEngine engine = register(9001);
		// The first getActiveJobsDispatchInfo call throws and later calls run normally, so this
		// test shows that a failed scheduled run does not stop the runs after it.
		JdbcJobRepository failingOnce = new JdbcJobRepository(ds, ControllerTestSupport.SCHEMA) {
			private boolean failed;

			@Override
			public Map<Long, List<EngineInfo>> getActiveJobsDispatchInfo() {
				if (!failed) {
					failed = true;
					throw new IllegalStateException("database briefly unavailable");
				}
				return super.getActiveJobsDispatchInfo();
			}
		};
		// Given 1 instead of -1, and initialized, this controller runs its own checks and
		// dispatches the job.
		BatchJobControllerImpl scheduled = new BatchJobControllerImpl(cluster, failingOnce, info -> engines.get(info),
				"http://127.0.0.1:1/notifier", 1);
		long id = submit("Score");
		scheduled.initialize();
		try {
			// Polls up to 100 times at 100 ms, about 10 seconds, reading through the other
			// controller because both use the same schema.
			for (int i = 0; i < 100 && controller.getJobQueue().length > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(Map.of(engine.info, id), controller.getClusterStatus());
		} finally {
			// Shut down in finally so the scheduled checks stop even when the assertion fails.
			scheduled.shutdown();
		}
	}

	@Test
	void jobForUnknownEventEndsInError() {
		MemoryEngine engine = register(9001);
		long id = submit("NoSuchEvent");
		controller.dispatchJobs();
		// A fatal, completed status with a message; updateStatus stores it, so the job ends with
		// an error and is no longer active.
		engine.statuses.put(id, engine.status(false, true, "No flow for event NoSuchEvent", true, 0, 0));

		controller.updateStatus();
		JobStatus status = controller.getJobStatus(id);
		assertTrue(status.isHasError());
		assertFalse(status.isActive());

		long lost = submit("Score");
		controller.dispatchJobs();
		// With its status entry removed, the engine answers not found for this job, and
		// getJobStatus turns that into an error as well.
		engine.statuses.remove(lost);
		assertTrue(controller.getJobStatus(lost).isHasError());
	}
}
