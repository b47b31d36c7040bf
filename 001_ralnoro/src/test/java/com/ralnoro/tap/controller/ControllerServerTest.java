/*
 * Runs a real engine server and a controller server on loopback, both on ports the system picks,
 * against a PostgreSQL schema holding a two-row input table and an empty output table. The engine
 * runs in BATCH mode and loads artifacts from src/test/resources/tools. The controller is pointed
 * at that engine, and its periodic status and statistics checks are given -1. Each test submits
 * one job, dispatches it, polls the stored status until the job is inactive, then checks the
 * status, the output rows and the statistics.
 */
package com.ralnoro.tap.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.rtdm.server.EngineServer;
import com.ralnoro.tap.controller.batch.BatchJobController;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.batch.JobStatus;
import com.ralnoro.tap.controller.data.JobRepository;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/** The controller's start against an engine server, both on 127.0.0.1: batch jobs dispatched and followed. */
class ControllerServerTest {
	/**
	 * This schema is dropped with CASCADE and rebuilt before each test, so rows from an earlier
	 * run never carry over.
	 */
	private static final String SCHEMA = "controllerservertest";

	@TempDir
	Path folder;

	/**
	 * Talks to the local test database directly, to prepare the input table and read the output
	 * the engine wrote.
	 */
	private final JdbcTemplate db = new JdbcTemplate(new SimpleDriverDataSource(new org.postgresql.Driver(),
			"jdbc:postgresql://127.0.0.1:5432/test", "postgres", ""));
	private Properties engineSettings;
	private EngineServer engine;
	private ControllerServer controller;
	private BatchJobController jobs;
	private JobRepository stored;

	@BeforeEach
	void start() throws Exception {
		db.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		db.execute("CREATE SCHEMA " + SCHEMA);
		db.execute("CREATE TABLE " + SCHEMA + ".quote_in (correlation_id VARCHAR(32), amount INT)");
		// Two input rows: correlation id a with amount 10 and b with amount 20.
		db.update("INSERT INTO " + SCHEMA + ".quote_in VALUES (?, ?), (?, ?)", "a", 10, "b", 20);
		db.execute("CREATE TABLE " + SCHEMA + ".quote_out (batch_job_id VARCHAR(32), correlation_id VARCHAR(32), status_cd VARCHAR(32), price INT)");

		engineSettings = EngineServer.loadSettings(null);
		// Port 0 lets the engine pick a free port; getPort gives the real one only after start,
		// which is why the engine starts before the controller settings are built.
		engineSettings.setProperty("server.port", "0");
		engineSettings.setProperty("engine.mode", "BATCH");
		engineSettings.setProperty("engine.artifacts", "file:" + new java.io.File("src/test/resources/tools").getAbsolutePath());
		// Each test gets its own repository folder under the JUnit temporary directory.
		engineSettings.setProperty("platform.repository.folder", folder.resolve("repository").toString());
		engine = new EngineServer(engineSettings);
		engine.start();

		Properties settings = ControllerServer.loadSettings(null);
		settings.setProperty("server.port", "0");
		settings.setProperty("controller.schema", SCHEMA);
		settings.setProperty("controller.engines", "127.0.0.1:" + engine.getPort());
		settings.setProperty("controller.statusCheckSeconds", "-1");
		settings.setProperty("controller.statisticsCheckSeconds", "-1");
		controller = new ControllerServer(settings);
		controller.start();
		// Both beans come from the server's own Spring context, so the test works on the same
		// controller and repository the server uses.
		jobs = controller.getContext().getBean(BatchJobController.class);
		stored = controller.getContext().getBean(JobRepository.class);
	}

	@AfterEach
	void stop() throws Exception {
		// Null checks cover a start that failed before both servers were assigned; the controller
		// stops before the engine it calls.
		if (controller != null) {
			controller.stop();
		}
		if (engine != null) {
			engine.stop();
		}
	}

	/** Dispatches the job to the engine and waits for its completion notice: no status check runs but the notice's. */
	private JobStatus runToCompletion(String eventName) throws Exception {
		long id = jobs.submitJob(eventName, "BATCHLIB", "quote_in", "BATCHLIB", "quote_out", null, null, true, false,
				Job.TimeZoneOverride.NONE, null);
		// The schema is fresh, so the new job is the only one queued.
		assertArrayEquals(new long[] { id }, jobs.getJobQueue());
		jobs.dispatchJobs();
		assertEquals(Map.of(new EngineInfo("127.0.0.1", engine.getPort()), id), jobs.getClusterStatus());
		// Polls up to 300 times at 100 ms, about 30 seconds; the status text goes into the failure
		// message if the job is still active.
		for (int i = 0; i < 300 && stored.getJobStatus(id).isActive(); i++) {
			Thread.sleep(100);
		}
		JobStatus status = stored.getJobStatus(id);
		assertFalse(status.isActive(), status.toString());
		return status;
	}

	@Test
	void batchJobRunsOnTheEngineAndItsCompletionNoticeEndsIt() throws Exception {
		JobStatus status = runToCompletion("Quote");
		assertFalse(status.isHasError(), status.toString());
		assertEquals(2, status.getCompletedTransactions());
		// The engine must write prices 15 and 25 for rows a and b, whose amounts are 10 and 20,
		// and count two Quote events.
		assertEquals(List.of(15, 25), db.queryForList("SELECT price FROM " + SCHEMA + ".quote_out ORDER BY correlation_id", Integer.class));
		assertEquals(2L, jobs.getJobStatistics(status.getId()).getEventCounts().get("Quote"));
		assertTrue(jobs.getClusterStatus().isEmpty());
	}

	@Test
	void jobForAnUnknownEventEndsInError() throws Exception {
		assertTrue(runToCompletion("NoSuchEvent").isHasError());
		// An unknown event must end the job in error without writing any output row.
		assertTrue(db.queryForList("SELECT price FROM " + SCHEMA + ".quote_out", Integer.class).isEmpty());
	}
}
