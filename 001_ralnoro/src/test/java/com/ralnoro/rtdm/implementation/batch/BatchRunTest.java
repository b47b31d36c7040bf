/*
 * Drives end-to-end batch runs against a started engine server and a PostgreSQL schema, checking
 * job state, counts, output rows and statistics rows. start() builds the server and a completion
 * receiver whose notices land in the completed queue, and tables() reseeds the tables before each
 * test. run() starts a job through EngineAdmin or through a stand-alone BatchService, and end()
 * polls the job status and then waits for the job's notice. The tests compare OVERWRITE and APPEND
 * against pre-seeded job-1 rows and exercise the GLOBAL, NONE and COLUMN time-zone overrides. They
 * also cover a refused concurrent run and a run on an event with no active flow.
 */
package com.ralnoro.rtdm.implementation.batch;

import static com.ralnoro.rtdm.implementation.DataJobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchJobStateType;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.batch.BatchService;
import com.ralnoro.rtdm.batch.BatchServiceFactory;
import com.ralnoro.rtdm.batch.BatchStatus;
import com.ralnoro.rtdm.implementation.CacheLoader;
import com.ralnoro.rtdm.implementation.DataJobs;
import com.ralnoro.rtdm.implementation.RTDMExecutorFactory;
import com.ralnoro.rtdm.implementation.WorkingSetFactory;
import com.ralnoro.rtdm.server.EngineServer;
import com.ralnoro.tap.controller.batch.BatchCompletionNotifier;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;

/**
 * Batch runs of event Price (flow PriceFlow) over schema batchruntest of the local PostgreSQL,
 * through library resource BatchLib, asked of the started engine server's EngineAdmin in batch
 * mode, or of a stand-alone batch service BatchServiceFactory builds from the server's wiring;
 * the completion notice reaches a receiver served on 127.0.0.1.
 */
class BatchRunTest {
	/**
	 * Rows are ordered by job id and then correlation id, both as text, so compared lists are
	 * stable; the seeded '1' sorts before '11' and '12'.
	 */
	private static final String OUT = "SELECT batch_job_id, correlation_id, status_cd, total, label, vip, seen, zone, qty FROM batchruntest.price_out ORDER BY 1, 2";
	@TempDir
	static Path dir;
	private static EngineServer server;
	private static EngineAdmin admin;
	/**
	 * Shared by all tests. The receiver adds each notified job id here, and end() takes the head
	 * of the queue, so notices are matched to jobs in arrival order.
	 */
	private static final BlockingQueue<Long> completed = new LinkedBlockingQueue<Long>();
	private static Tomcat receiver;
	private static String monitorURL;

	@BeforeAll
	static void start() throws Exception {
		server = DataJobs.server(dir, "BATCH", "BatchDB", "BatchLib", "PriceEvent", "PriceFlow");
		admin = DataJobs.admin(server);
		// The exporter serves the queue's add method as a BatchCompletionNotifier over Spring's
		// HTTP invoker. afterPropertiesSet completes its setup before it is mounted on /monitor.
		HttpInvokerServiceExporter exporter = new HttpInvokerServiceExporter();
		exporter.setService((BatchCompletionNotifier) completed::add);
		exporter.setServiceInterface(BatchCompletionNotifier.class);
		exporter.afterPropertiesSet();
		receiver = DataJobs.serve("/monitor", exporter);
		// Uses the receiver's actual local port, so the monitor address handed to every run
		// reaches this process.
		monitorURL = "http://127.0.0.1:" + receiver.getConnector().getLocalPort() + "/monitor";
	}

	@AfterAll
	static void stop() throws Exception {
		receiver.stop();
		receiver.destroy();
		server.stop();
	}

	@BeforeEach
	void tables() throws Exception {
		// Recreates the tables for each test. Input row c1 has every column set, and c2 has null
		// vip and seen. Output and statistics each start with one job-1 row, so a test can tell an
		// overwrite (row gone) from an append (row kept).
		DataJobs.schema("batchruntest",
				"CREATE TABLE batchruntest.price_in (correlation_id varchar(20), qty int, price double precision, name varchar(20), vip boolean, seen timestamp, tz varchar(40))",
				"INSERT INTO batchruntest.price_in VALUES ('c1', 2, 1.5, 'ann', true, '2020-01-02 03:04:05', 'Europe/Paris'),"
						+ " ('c2', 3, 2.0, 'bob', null, null, 'America/New_York')",
				"CREATE TABLE batchruntest.price_out (batch_job_id varchar(20), correlation_id varchar(20), status_cd varchar(10),"
						+ " total double precision, label varchar(20), vip boolean, seen timestamp, zone varchar(40), qty bigint)",
				"INSERT INTO batchruntest.price_out (batch_job_id, correlation_id, status_cd) VALUES ('1', 'old', 'OK')",
				"CREATE TABLE batchruntest.price_stats (batch_job_id varchar(20), flow_node_nm varchar(80), activity_nm varchar(40), method_nm varchar(40),"
						+ " entity_type_nm varchar(40), hits_cnt bigint, average_latency_ms_value double precision, timestamp_dttm timestamp)",
				"INSERT INTO batchruntest.price_stats (batch_job_id, entity_type_nm) VALUES ('1', 'OLD')");
	}

	/** Runs the job through EngineAdmin, or through a stand-alone batch service given, until it is done. */
	private static BatchStatus run(BatchService standAlone, long jobId, String event, BatchRecordingType recording, BatchThreadingType threading,
			BatchTimeZoneOverride tz, String tzColumnOrId) throws Exception {
		// A null service selects the server's EngineAdmin. Otherwise the stand-alone service runs
		// the job, and its batchRun has to return true. Input, output and statistics tables all
		// come from library BatchLib.
		if (standAlone == null) {
			ask(jobId, event, recording, threading, tz, tzColumnOrId);
		} else {
			assertTrue(standAlone.batchRun(jobId, monitorURL, event, "BatchLib", "price_in", "BatchLib", "price_out", "BatchLib", "price_stats",
					recording, threading, tz, tzColumnOrId));
		}
		return end(standAlone, jobId);
	}

	private static void ask(long jobId, String event, BatchRecordingType recording, BatchThreadingType threading, BatchTimeZoneOverride tz,
			String tzColumnOrId) {
		// Any result of the admin call is ignored; a refusal surfaces only as an exception, as
		// aRunAskedWhileAnotherRunsIsRefused expects.
		admin.batchRun(jobId, monitorURL, event, "BatchLib", "price_in", "BatchLib", "price_out", "BatchLib", "price_stats",
				recording, threading, tz, tzColumnOrId);
	}

	/** Waits until the job is done and its completion notice has come. */
	private static BatchStatus end(BatchService standAlone, long jobId) throws Exception {
		BatchStatus status = null;
		// Polls every 100 ms for at most 300 rounds, about 30 s. If the job is still not done, the
		// last status is returned and the caller's assertions fail on it.
		for (int i = 0; i < 300 && (status == null || !status.isDone()); i++) {
			Thread.sleep(100);
			status = standAlone == null ? admin.getBatchStatus(jobId) : standAlone.getBatchStatus(jobId);
		}
		// The notice must arrive within 10 s and carry this job's id. This also holds for a run
		// that ends in FATAL_ERROR.
		assertEquals(jobId, completed.poll(10, TimeUnit.SECONDS));
		return status;
	}

	@Test
	void overwritesTheOutputWithOneRowAnInputAndTheStatisticsOfTheRun() throws Exception {
		// GLOBAL applies the given zone id to every row, so both rows report Asia/Tokyo whatever
		// their own tz column holds.
		BatchStatus status = run(null, 11, "Price", BatchRecordingType.OVERWRITE, BatchThreadingType.SINGLE_THREADED, BatchTimeZoneOverride.GLOBAL, "Asia/Tokyo");

		assertEquals(BatchJobStateType.COMPLETE, status.getJobState());
		assertEquals(List.of(2L, 2L, 0L), List.of(status.getTotalCount(), status.getCompletedCount(), status.getErrorCount()));
		// Expected totals equal qty × price of the seeded rows (2 × 1.5 = 3, 3 × 2.0 = 6), and
		// labels are the names upper-cased. c2's null vip and seen stay null, and the job-1 output
		// row is gone.
		assertEquals(List.of("11,c1,OK,3,ANN,t,2020-01-02 03:04:05,Asia/Tokyo,2", "11,c2,OK,6,BOB,null,null,Asia/Tokyo,3"), rows(OUT));
		assertEquals(List.of("11,2"), rows("SELECT batch_job_id, hits_cnt FROM batchruntest.price_stats WHERE entity_type_nm = 'EVENT'"));
		// OVERWRITE also removed the job-1 statistics row.
		assertEquals(List.of(), rows("SELECT * FROM batchruntest.price_stats WHERE batch_job_id = '1'"));
	}

	/** Each row written to the output takes 0.3 s. */
	private static void slowOutput() throws SQLException {
		// The trigger sleeps before each insert into price_out, so writing n output rows takes at
		// least 0.3 × n s.
		DataJobs.sql("CREATE FUNCTION batchruntest.slow() RETURNS trigger AS $$ BEGIN PERFORM pg_sleep(0.3); RETURN NEW; END $$ LANGUAGE plpgsql",
				"CREATE TRIGGER slow BEFORE INSERT ON batchruntest.price_out FOR EACH ROW EXECUTE FUNCTION batchruntest.slow()");
	}

	@Test
	void theStatisticsOfARunOutlastingAStatisticsPollCountEveryRow() throws Exception {
		slowOutput();
		// Four more inputs join the two seeded rows, six in all, so with the slow trigger the run
		// lasts at least 1.8 s.
		DataJobs.sql("INSERT INTO batchruntest.price_in (correlation_id, qty, price, name) SELECT 'r' || i, 1, 1.0, 'x' FROM generate_series(1, 4) i");
		run(null, 14, "Price", BatchRecordingType.APPEND, BatchThreadingType.SINGLE_THREADED, BatchTimeZoneOverride.NONE, null);

		// The EVENT row counts all six hits. The job-1 row survives under APPEND, but its entity
		// type is OLD, so it is not selected.
		assertEquals(List.of("6"), rows("SELECT hits_cnt FROM batchruntest.price_stats WHERE entity_type_nm = 'EVENT'"));
	}

	@Test
	void aRunAskedWhileAnotherRunsIsRefused() throws Exception {
		slowOutput();
		// With the slow trigger, job 15 is still writing when job 16 is asked for.
		ask(15, "Price", BatchRecordingType.APPEND, BatchThreadingType.SINGLE_THREADED, BatchTimeZoneOverride.NONE, null);
		assertThrows(RTDMException.class,
				() -> ask(16, "Price", BatchRecordingType.APPEND, BatchThreadingType.SINGLE_THREADED, BatchTimeZoneOverride.NONE, null));

		// Job 15 still completes, and end() consumes its notice.
		assertEquals(BatchJobStateType.COMPLETE, end(null, 15).getJobState());
	}

	@Test
	void aStandAloneBatchServiceAppendsToTheOutputWithEachRowsOwnTimeZone() throws Exception {
		// Adds a third input row, c3, for the COLUMN run.
		DataJobs.sql("INSERT INTO batchruntest.price_in (correlation_id, qty, price, name) VALUES ('c3', 1, 1.0, 'cy')"); // no time zone: GMT
		ApplicationContext context = server.getContext();
		// The stand-alone service is built from the server's own executor factory, cache loader
		// and working-set factory beans, with its own single-thread executor and an empty list as
		// the second argument.
		BatchService standAlone = new BatchServiceFactory(context.getBean("eventExecutorFactory", RTDMExecutorFactory.class),
				context.getBean("cacheLoader", CacheLoader.class), Executors.newSingleThreadExecutor())
				.getBatchService(context.getBean("workingSetFactory", WorkingSetFactory.class), List.of());
		// COLUMN reads each row's zone from the input column named here.
		BatchStatus status = run(standAlone, 12, "Price", BatchRecordingType.APPEND, BatchThreadingType.MULTI_THREADED, BatchTimeZoneOverride.COLUMN, "tz");

		assertEquals(BatchJobStateType.COMPLETE, status.getJobState());
		// APPEND keeps the job-1 row first. c1 and c2 carry the zones from their own tz column.
		assertEquals(List.of("1,old,OK,null,null,null,null,null,null", "12,c1,OK,3,ANN,t,2020-01-02 03:04:05,Europe/Paris,2",
				"12,c2,OK,6,BOB,null,null,America/New_York,3", "12,c3,OK,1,CY,null,null,GMT,1"), rows(OUT));
		// The job-1 statistics row is also kept.
		assertEquals(1, rows("SELECT * FROM batchruntest.price_stats WHERE batch_job_id = '1'").size());
	}

	@Test
	void aRunOnAnEventWithoutActiveFlowFailsAndStillPostsItsEnd() throws Exception {
		// Event Missing has no active flow, so the job fails as a whole.
		BatchStatus status = run(null, 13, "Missing", BatchRecordingType.APPEND, BatchThreadingType.SINGLE_THREADED, BatchTimeZoneOverride.NONE, null);

		assertEquals(BatchJobStateType.FATAL_ERROR, status.getJobState());
		assertEquals("No active flow exists for event name: Missing", status.getErrorMessage());
		// Nothing was written; only the seeded output row remains.
		assertEquals(List.of("1,old,OK,null,null,null,null,null,null"), rows(OUT));
	}
}
