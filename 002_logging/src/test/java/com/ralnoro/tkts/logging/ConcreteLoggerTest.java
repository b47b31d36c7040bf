/*
 * Tests ConcreteLogger end to end: each test sets AbstractLogger's static level and measurement
 * settings, calls initializeLogger, logs through LoggerFactory loggers, and then reads the files
 * the appenders wrote or inspects the log4j configuration. The rolling file receives ordinary and
 * statistics lines, while the measurements file receives StatisticItem lines. Since those settings
 * are static and the log4j context is shared, every test is first reset to a known state and given
 * log files of its own.
 */
package com.ralnoro.tkts.logging;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.tkts.stats.StatisticItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

class ConcreteLoggerTest
{
	// The log files go to ${sys:java.io.tmpdir}, pointed here under target/.
	private static final Path DIR = Path.of("target", "test-logs").toAbsolutePath();
	
	/**
	 * Runs before any test calls initializeLogger, so the appenders' file paths resolve under DIR.
	 */
	@BeforeAll
	static void logDirectory()
	{
		System.setProperty("java.io.tmpdir", DIR.toString());
	}
	
	@BeforeEach
	void reset(TestInfo info) throws IOException
	{
		// Back to log4j's default configuration; this stops the previous test's appenders.
		context().reconfigure();
		// These flags are static and survive between tests, so each is cleared. With no level set,
		// initializeLogger switches the rolling-file loggers off, as the last-but-one test shows.
		AbstractLogger.isTrace = AbstractLogger.isDebug = AbstractLogger.isInfo = AbstractLogger.isWarn = false;
		AbstractLogger.isError = AbstractLogger.isFatal = AbstractLogger.isOff = AbstractLogger.isMeasurements = false;
		AbstractLogger.measurementThreshold = 0;
		AbstractLogger.measurementsUnit = AbstractLogger.UNIT_MS;
		// Log files are named after the test method and deleted beforehand. Because
		// getMeasurementsAppend defaults to true, a leftover file would otherwise mix earlier
		// runs' lines into the reads.
		String name = info.getTestMethod().get().getName();
		AbstractLogger.JDBC_LOG = name + ".log";
		AbstractLogger.JDBC_MEASUREMENTS_LOG = name + "_measurements.log";
		Files.deleteIfExists(DIR.resolve(AbstractLogger.JDBC_LOG));
		Files.deleteIfExists(DIR.resolve(AbstractLogger.JDBC_MEASUREMENTS_LOG));
	}
	
	private static LoggerContext context()
	{
		return (LoggerContext) LogManager.getContext(false);
	}
	
	private static String read(String fileName) throws IOException
	{
		return Files.readString(DIR.resolve(fileName));
	}
	
	private static void assertContainsAll(String text, String... parts)
	{
		for (String part : parts)
			assertTrue(text.contains(part), part + " missing from:\n" + text);
	}
	
	/**
	 * Logs sixteen numbered messages, one through each logging method. The Object cast on trace-2
	 * selects trace(Object, Throwable); with a plain String, trace(String, Object) would also
	 * apply and the call would be ambiguous.
	 */
	private static AbstractLogger logEveryForm()
	{
		AbstractLogger log = LoggerFactory.getLogger("com.ralnoro.tkts.connection");
		log.trace("trace-1");
		log.trace((Object) "trace-2", new IllegalStateException("why"));
		log.trace("m3()", "trace-3");
		log.entry("m4()");
		log.entry("m5()", "args-5");
		log.exit("m6()");
		log.exit("m7()", "result-7");
		log.debug("debug-8");
		log.info("info-9");
		log.info("m10()", "info-10");
		log.warn("warn-11");
		log.warn("m12()", "warn-12");
		log.error("error-13");
		log.errorMethod("m14()", "error-14");
		log.error("error-15", new IllegalArgumentException("bad-15"));
		log.fatal("fatal-16");
		return log;
	}
	
	@Test
	void messagesOfEveryFormReachTheRollingFileAtTrace() throws IOException
	{
		AbstractLogger.isTrace = true;
		ConcreteLogger.initializeLogger();
		logEveryForm();
		
		// trace-2's throwable appears inline on its own line as "[type: message]". error-15's
		// stack trace, by contrast, is written by the exceptions logger, from its first "\tat "
		// frame on.
		assertContainsAll(read(AbstractLogger.JDBC_LOG),
				"[TRACE] [com.ralnoro.tkts.connection", "]  trace-1\n", "trace-2 [java.lang.IllegalStateException: why]",
				"[TRACE] [com.ralnoro.tkts.connection", "m3() trace-3", "m4() entry\n", "m5() entry args-5", "m6() exit\n",
				"m7() exit result-7", "[DEBUG] [com.ralnoro.tkts.connection", "debug-8", "[INFO ] [com.ralnoro.tkts.connection",
				"info-9", "m10() info-10", "[WARN ] [com.ralnoro.tkts.connection", "warn-11", "m12() warn-12",
				"[ERROR] [com.ralnoro.tkts.connection", "error-13", "m14() error-14", "error-15",
				"[ERROR] [com.ralnoro.tkts.exceptions", "java.lang.IllegalArgumentException: bad-15\n\tat ",
				"[FATAL] [com.ralnoro.tkts.connection", "fatal-16");
	}
	
	@Test
	void onlyTheLevelsFromWarnUpReachTheFileAtWarn() throws IOException
	{
		AbstractLogger.isWarn = true;
		ConcreteLogger.initializeLogger();
		logEveryForm();
		
		String log = read(AbstractLogger.JDBC_LOG);
		// The exceptions logger's stack trace still appears at WARN, since it logs at ERROR under
		// the same com.ralnoro.tkts level.
		assertContainsAll(log, "warn-11", "m12() warn-12", "error-13", "m14() error-14", "error-15",
				"IllegalArgumentException: bad-15", "fatal-16");
		for (String line : new String[] { "trace-", "entry", "exit", "debug-8", "info-" })
			assertFalse(log.contains(line), line + " written at WARN:\n" + log);
	}
	
	@Test
	void aStatisticItemIsWrittenInTheUnitAskedFor() throws IOException
	{
		AbstractLogger.isMeasurements = true;
		AbstractLogger.measurementsUnit = AbstractLogger.UNIT_S;
		ConcreteLogger.initializeLogger();
		StatisticItem item = new StatisticItem("fetch", "rows fetched", false);
		// Two runs of 1.5e9 and 2e9 ns. In seconds the last time is 2 and the sum of 3.5e9 ns
		// truncates to 3, since TimeUnit.convert drops the fraction.
		item.add(1_500_000_000L, 0, 0);
		item.add(2_000_000_000L, 4096, 30);
		
		AbstractLogger log = LoggerFactory.getLogger("com.ralnoro.tkts.measurements");
		log.logStatistics(item);
		log.logStatistics("ResultSet", item);
		
		String out = read(AbstractLogger.JDBC_MEASUREMENTS_LOG);
		// The one-argument form writes bytes and rows. The form with a class name prefixes that
		// name and writes neither.
		assertTrue(out.contains("[DEBUG]  fetch | [2] | rows fetched | execution time: 2s - summative: 3s"
				+ " | total bytes: 4096 | total rows: 30\n"), out);
		assertTrue(out.contains("[DEBUG]  ResultSet fetch  - [2] - description: rows fetched"
				+ " - execution time: 2s - summative: 3s\n"), out);
	}
	
	@Test
	void theOverallStatisticsTableListsItemsAndTotals() throws IOException
	{
		AbstractLogger.isInfo = true;
		ConcreteLogger.initializeLogger();
		StatisticItem fetch = new StatisticItem("fetch", null, false);
		fetch.add(1_000_000_000L, 100, 2);
		fetch.add(2_000_000_000L, 200, 1);
		StatisticItem wait = new StatisticItem("wait", null, true);
		wait.add(1_000_000_000L, 0, 0);
		// Against a total of 4e9 ns, fetch's 3e9 gives 75.0 percent and wait's 1e9 gives 25.0.
		fetch.computePercent(4_000_000_000L);
		wait.computePercent(4_000_000_000L);
		
		AbstractLogger log = LoggerFactory.getLogger("com.ralnoro.tkts.statistics");
		log.logOverallStatistics(fetch);
		log.logOverallStatistics(wait);
		// The totals passed here are fetch's alone, since wait is excluded from totals.
		log.logOverallStatisticsTotals("Totals", 2, 75.0, 3e9, 1.5e9, 300, 3);
		
		String out = read(AbstractLogger.JDBC_LOG);
		// Names are right-aligned to 50 characters: 45 spaces plus "fetch", 46 plus "wait", 44
		// plus "Totals". Byte counts pad to 26 the same way. Times appear as 3.00000 and 1.50000
		// for 3e9 and 1.5e9 ns, and only wait's row ends with the omitted mark.
		for (String row : new String[] {
				" {45}fetch, {26}2, {4}75\\.0, {19}3\\.00000, {19}1\\.50000, {23}300, {25}3, \n",
				" {46}wait, {26}1, {4}25\\.0, {19}1\\.00000, {19}1\\.00000, {25}0, {25}0, \\(omitted from totals\\)\n",
				" {44}Totals, {26}2, {4}75\\.0, {19}3\\.00000, {19}1\\.50000, {23}300, {25}3, \n" })
			assertTrue(Pattern.compile("\\[INFO \\] \\[com\\.ralnoro\\.tkts\\.statistics +\\]  " + row).matcher(out).find(),
					row + " not in:\n" + out);
	}
	
	@Test
	void initializeLoggerSetsUpTheAppendersItNames() throws IOException
	{
		AbstractLogger.isDebug = true;
		// A non-zero threshold turns the thresholds logger on, which is why it is expected at WARN
		// below.
		AbstractLogger.measurementThreshold = 5;
		ConcreteLogger.initializeLogger();
		
		Configuration cfg = context().getConfiguration();
		RollingFileAppender rolling = cfg.getAppender("FedSrvJDBCRollingFile");
		FileAppender measurements = cfg.getAppender("FedSrvJDBCFile");
		assertEquals(DIR.resolve(AbstractLogger.JDBC_LOG).toString(), rolling.getFileName());
		assertEquals(DIR.resolve(AbstractLogger.JDBC_MEASUREMENTS_LOG).toString(), measurements.getFileName());
		
		// With isDebug set: the main logger is at DEBUG, init at INFO, com.ralnoro at ERROR,
		// prefetch at TRACE and thresholds at WARN. Measurements is OFF because isMeasurements
		// stays false. Every one of them is non-additive, and only measurements is attached to the
		// plain file appender.
		Map<String, Level> levels = Map.of("com.ralnoro.tkts", Level.DEBUG, "com.ralnoro.tkts.init", Level.INFO,
				"com.ralnoro", Level.ERROR, "com.ralnoro.tkts.prefetch", Level.TRACE,
				"com.ralnoro.tkts.thresholds", Level.WARN, "com.ralnoro.tkts.measurements", Level.OFF);
		levels.forEach((name, level) -> {
			LoggerConfig lc = cfg.getLoggers().get(name);
			assertEquals(level, lc.getLevel(), name);
			assertFalse(lc.isAdditive(), name);
			assertSame(name.endsWith("measurements") ? measurements : rolling, lc.getAppenders().values().iterator().next(), name);
		});
		// initializeLogger reports through the init logger, so its line reaches the rolling file.
		assertTrue(read(AbstractLogger.JDBC_LOG).contains("[INFO ] [com.ralnoro.tkts.init"));
	}
	
	@Test
	void withNoLevelSetEveryRollingFileLoggerIsOff()
	{
		ConcreteLogger.initializeLogger();
		
		Configuration cfg = context().getConfiguration();
		// The measurements logger is not checked here; it depends on isMeasurements rather than on
		// the level flags.
		for (String name : new String[] { "com.ralnoro.tkts", "com.ralnoro.tkts.init", "com.ralnoro", "com.ralnoro.tkts.prefetch",
				"com.ralnoro.tkts.thresholds" })
			assertEquals(Level.OFF, cfg.getLoggers().get(name).getLevel(), name);
	}
	
	@Test
	void summarizeConfigurationDescribesTheAppendersAndLoggers()
	{
		AbstractLogger.isInfo = true;
		AbstractLogger.isMeasurements = true;
		ConcreteLogger.initializeLogger();
		
		// With isMeasurements set, the measurements logger runs at DEBUG on FedSrvJDBCFile, while
		// the main logger follows isInfo.
		assertContainsAll(ConcreteLogger.summarizeConfiguration(context().getConfiguration()),
				"\nAppenders:\n", " - FedSrvJDBCRollingFile [RollingFileAppender]\n", " - FedSrvJDBCFile [FileAppender]\n",
				"\nLoggers:\n",
				" - com.ralnoro.tkts level=INFO appender=FedSrvJDBCRollingFile,FedSrvJDBCRollingFile additivity=false\n",
				" - com.ralnoro.tkts.measurements level=DEBUG appender=FedSrvJDBCFile,FedSrvJDBCFile additivity=false\n");
	}
}
