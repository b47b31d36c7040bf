/*
 * Shared helpers for the controller tests. freshSchema gives an empty controller schema built from
 * the DDL script on the classpath. MemoryEngine answers the controller from fields that tests in
 * this package set directly, and records each job it is asked to start.
 */
package com.ralnoro.tap.controller;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.engine.EngineController;
import com.ralnoro.tap.controller.engine.EngineJobStatus;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/** A fresh controller schema on the local PostgreSQL, and an engine that answers from memory. */
final class ControllerTestSupport {

	/**
	 * Schema name used by freshSchema and passed to every repository the tests build.
	 */
	static final String SCHEMA = "tap_controller_test";

	private ControllerTestSupport() {
	}

	/** Drops and recreates the schema from the shipped DDL. */
	static DataSource freshSchema() throws Exception {
		DataSource ds = new SimpleDriverDataSource(new org.postgresql.Driver(),
				"jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
		try (Connection c = ds.getConnection()) {
			c.createStatement().execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			c.createStatement().execute("CREATE SCHEMA " + SCHEMA);
			// search_path is set only on this connection, so the script's unqualified names land
			// in the new schema; repositories receive the schema name separately.
			c.createStatement().execute("SET search_path TO " + SCHEMA);
			ScriptUtils.executeSqlScript(c, new ClassPathResource(
					"com/ralnoro/tap/controller/data/internal/controller-postgresql.sql"));
		}
		return ds;
	}

	/** The remote side of one engine as the controller sees it; the test sets its answers. */
	static class MemoryEngine implements EngineController {
		final EngineInfo info;
		/**
		 * Jobs the engine accepted, in start order.
		 */
		final List<Job> started = new ArrayList<>();
		/**
		 * Status per job id as the test sets it; startBatchJob adds an entry and tests replace or
		 * remove it.
		 */
		final Map<Long, EngineJobStatus> statuses = new HashMap<>();
		/**
		 * While true, startBatchJob throws as a refused connection would.
		 */
		boolean down;
		boolean collecting;
		/**
		 * Returned as is by getSystemStatistics; null until a test sets it.
		 */
		SystemStatistics nextStatistics;

		MemoryEngine(EngineInfo info) {
			this.info = info;
		}

		@Override
		public void startBatchJob(Job job, String callbackUrl) {
			if (down) {
				throw new IllegalStateException("connection refused");
			}
			started.add(job);
			// A started job gets a running status with no transactions, so the controller sees it
			// active until the test puts in another.
			statuses.put(job.getId(), status(false, false, null, false, 0, 0));
		}

		/**
		 * Builds a status for this engine with zero errors and empty count, activity and
		 * response-time maps.
		 */
		EngineJobStatus status(boolean notFound, boolean fatal, String message, boolean completed, long total, long done) {
			return new EngineJobStatus(info, notFound, fatal, message, completed, total, done, 0,
					new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
		}

		@Override
		public EngineJobStatus getJobStatus(long id) {
			// Ids without an entry answer not found instead of null.
			return statuses.containsKey(id) ? statuses.get(id) : status(true, false, null, false, 0, 0);
		}

		@Override
		public List<String> getActiveFlows() {
			return new ArrayList<>();
		}

		@Override
		public boolean isStatisticsCollectionEnabled() {
			return collecting;
		}

		@Override
		public void enableStatisticsCollection() {
			collecting = true;
		}

		@Override
		public void disableStatisticsCollection() {
			collecting = false;
		}

		@Override
		public SystemStatistics getSystemStatistics() {
			return nextStatistics;
		}

		@Override
		public EngineInfo getEngineInfo() {
			return info;
		}
	}
}
