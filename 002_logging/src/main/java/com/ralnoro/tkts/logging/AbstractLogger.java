package com.ralnoro.tkts.logging;

import com.ralnoro.tkts.stats.StatisticItem;

import java.util.ResourceBundle;

/**
 * The logger interface handed out by LoggerFactory, with the settings initializeLogger reads.
 * The driver sets the static settings before the first logger is created.
 */
public abstract class AbstractLogger
{
	// Log levels; initializeLogger takes the first flag set, from trace down to off.
	public static boolean isTrace;
	public static boolean isDebug;
	public static boolean isInfo;
	public static boolean isWarn;
	public static boolean isError;
	public static boolean isFatal;
	public static boolean isOff;
	
	// Measurements: the measurements log is written only when isMeasurements is set; a zero
	// threshold turns the thresholds logger off.
	public static boolean isMeasurements;
	public static int measurementThreshold;
	
	// Unit of the execution times in statistics lines: UNIT_NS, UNIT_MS, UNIT_S or UNIT_MIN.
	public static final int UNIT_NS  = 0;
	public static final int UNIT_MS  = 1;
	public static final int UNIT_S   = 2;
	public static final int UNIT_MIN = 3;
	/**
	 * Also an index into StatisticItem's unit table, so it must stay within 0 to 3.
	 */
	public static int measurementsUnit = UNIT_MS;
	
	// Log file names, relative to the temporary directory.
	public static String JDBC_LOG              = "tkts_jdbc.log";
	public static String JDBC_MEASUREMENTS_LOG = "tkts_jdbc_measurements.log";
	
	// System properties read by the static getters.
	public static final String DEBUG_INITIALIZATION_PROPERTY = "com.ralnoro.tkts.debugInitialization";
	public static final String FLUSH_PROPERTY                = "com.ralnoro.tkts.flush";
	public static final String MEASUREMENTS_APPEND_PROPERTY  = "com.ralnoro.tkts.measurementsAppend";
	
	/**
	 * When set, this logger writes nothing at any level.
	 */
	public boolean isTraceToNull;
	
	/**
	 * Whether the logger initialization reports its steps on the console (default false).
	 */
	public static boolean getDebugInitialization()
	{
		// True only when the property is "true", ignoring case; unset gives false.
		return Boolean.getBoolean(DEBUG_INITIALIZATION_PROPERTY);
	}
	
	/**
	 * Whether the log files are flushed after every line (default true).
	 */
	public static boolean getFlush()
	{
		// Unset means true; any value other than "true", ignoring case, turns flushing off.
		return Boolean.parseBoolean(System.getProperty(FLUSH_PROPERTY, "true"));
	}
	
	/**
	 * Whether the measurements log is appended to rather than rewritten (default true).
	 */
	public static boolean getMeasurementsAppend()
	{
		// Same rule as getFlush: unset appends, any value other than "true" rewrites.
		return Boolean.parseBoolean(System.getProperty(MEASUREMENTS_APPEND_PROPERTY, "true"));
	}
	
	public int getMeasurementsUnit()
	{
		// The static setting, so every logger gives the same unit.
		return measurementsUnit;
	}
	
	public abstract void debug(String msg);
	public abstract void error(Object msg);
	public abstract void error(Object msg, Throwable t);
	public abstract void errorMethod(String method, Object message);
	public abstract void info(Object msg);
	public abstract void info(Object msg, Throwable t);
	public abstract void info(String method, Object message);
	public abstract void warn(Object msg);
	public abstract void warn(String method, Object message);
	public abstract void fatal(Object msg);
	public abstract void fatal(Object msg, Throwable t);
	public abstract void trace(Object msg);
	public abstract void trace(Object msg, Throwable t);
	public abstract void trace(String method, Object msg);
	public abstract void entry(String method);
	public abstract void entry(String method, Object msg);
	public abstract void exit(String method);
	public abstract void exit(String method, Object msg);
	
	public abstract Object getResourceBundle();
	public abstract void setResourceBundle(ResourceBundle resourceBundle);
	
	public abstract void logStatistics(String className, StatisticItem item);
	public abstract void logStatistics(StatisticItem item);
	public abstract void logOverallStatistics(StatisticItem item);
	public abstract void logOverallStatisticsTotals(String name, long totalCount, double totalPercent, double totalTime, double totalAverage, long totalBytes, long totalRows);
}
