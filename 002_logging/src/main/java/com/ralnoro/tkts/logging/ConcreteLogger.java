/*
 * Adapts a log4j2 Logger to the AbstractLogger interface and builds the log4j2 setup that the
 * program's logs pass through. Each instance wraps one named log4j2 logger. Most logging methods
 * first ask that logger whether a level is enabled and also check the inherited isTraceToNull
 * flag, so that flag silences every gated method. The statistics methods turn a StatisticItem into
 * one line of text, with the time unit taken from getMeasurementsUnit, and then write it through
 * those same gated methods. The static initializeLogger adds a size-rolling file appender and a
 * plain file appender in the JVM temp directory, attaches named logger configurations to them and
 * refreshes the log4j2 context.
 */
package com.ralnoro.tkts.logging;

import com.ralnoro.tkts.stats.StatisticItem;
import com.ralnoro.tkts.stats.StatisticsBoard;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * The constructor is protected, so instances come only from subclasses or from code in this
 * package, and that code chooses the logger name.
 */
public class ConcreteLogger extends AbstractLogger
{
	// Overall statistics output formats:
	private static final String FPERCENT     = "%7.1f, ";
	/**
	 * Column formats for logOverallStatistics rows: seconds take five decimals in a 25-wide
	 * column, so 2.5 becomes 2.50000 right-aligned, and counts and names use widths 25 and 50,
	 * each followed by a comma and a space.
	 */
	private static final String FSECONDS     = "%25.5f, ";
	private static final String FLONG        = "%25d, ";
	private static final String FNAME        = "%50s, ";
	private static final String EXECUTION_TIME = "execution time: ";
	private static final String DASH           = " - ";
	private static final String SUMMATIVE      = "summative: ";
	
	// Log file name format
	private static final String LOG_FILE_NAME_FMT = "${sys:java.io.tmpdir}/%s";
	/**
	 * Pieces of the statistics lines: the dash forms are used by logStatistics with a class name,
	 * and the bar forms by logStatistics without one.
	 */
	private static final String DESCRIPTION       = "description: ";
	private static final String OR                = " | ";
	private static final String TOTAL_BYTES       = "total bytes: ";
	private static final String TOTAL_ROWS        = "total rows: ";
	private static final String DASH_LSQUARE      = " - [";
	private static final String RSQUARE_DASH      = "] - ";
	private static final String OR_LSQUARE        = " | [";
	private static final String RSQUARE_OR        = "] | ";
	/**
	 * METHOD_FMT and METHOD_OBJ_FMT are the same pattern: the method name, one space, then the
	 * string form of the message.
	 */
	private static final String METHOD_FMT        = "%s %s";
	private static final String METHOD_OBJ_FMT    = "%s %s";
	private static final String OBJECT_FMT        = "%s [%s]";
	private static final String ENTRY_FMT         = "%s entry";
	private static final String ENTRY_MSG_FMT     = "%s entry %s";
	private static final String EXIT_FMT          = "%s exit";
	private static final String EXIT_MSG_FMT      = "%s exit %s";
	private static final String STATS_FMT         = "%s %s %s";
	
	/**
	 * Starting capacity, in characters, of the buffer for one statistics line; a longer line still
	 * fits because StringBuffer grows.
	 */
	private static final int DEF_MSG_BUF = 4000;
	
	/**
	 * Read once when the class loads. When true, setup steps and probe results are also printed to
	 * standard output.
	 */
	private static boolean debugInit = AbstractLogger.getDebugInitialization();
	
	/**
	 * Set by the constructor; transient, so it is left out of any serialized form of this object.
	 */
	public transient Logger logger;
	/**
	 * Held only so getResourceBundle can return it; no logging method here reads it.
	 */
	public ResourceBundle resourceBundle;
	
	static
    {
      if (debugInit)
        System.out.println("ConcreteLogger initialization");
    }
	
	// -----------------------------------------------------------------------------
	// --                      outputLoggerSetup
	// -----------------------------------------------------------------------------
	protected static void outputLoggerSetup(Logger log) 
	{ 
		// Prints the logger's name and the level log4j2 reports for it after configuration, and
		// only when debugInit is set.
		if (!debugInit) return;
		
		Level l = log.getLevel();
		String s = String.format("Name[%s] Logger initialization End level:%s ", log.getName(), l);
		System.out.println(s); 
	}
	
	// -----------------------------------------------------------------------------
	// --                      ConcreteLogger
	// -----------------------------------------------------------------------------		
	protected ConcreteLogger(String loggerName)
	{
		// LogManager returns the same log4j2 logger for the same name, so instances built with one
		// name share its level and appenders.
		logger = LogManager.getLogger(loggerName);
	}
	
	@Override 
	public void debug(String msg)
	{
		logger.debug(msg);	
	}
	
	public void debug(String method, Object message)	
	{
		// The debug and trace checks test INFO (log4j then filters at the level written), and
		// isTraceToNull suppresses output at any level.
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			// The name and the message are joined with no separator, unlike the other
			// method-plus-message forms, which use METHOD_FMT; logStatistics(item) relies on this,
			// because its buffer begins with " | [".
			logger.debug(method + message);
		}
	}
	
	@Override
	public void error(Object msg) 
	{
		boolean isEnabled = logger.isEnabled(Level.ERROR);
		
		if (isEnabled && !isTraceToNull)
			logger.error(msg);	    
	}
	
	@Override
	public void error(Object msg, Throwable t)
	{
		boolean isEnabled = logger.isEnabled(Level.ERROR);
		
		if (isEnabled && !isTraceToNull)
		{
			// The message is written to this logger without the throwable, and the throwable is
			// handled separately by ExceptionsLogger, so this logger's event carries no stack
			// details.
			logger.error(msg);	        
			ExceptionsLogger.logThrowable(t);
		}
	}

	@Override
	public void errorMethod(String method, Object message)	
	{
		boolean isEnabled = logger.isEnabled(Level.ERROR);
		
		if (isEnabled && !isTraceToNull)
		{
			// For example, method "open" and message 42 give "open 42".
			String msg = String.format(METHOD_FMT, method, message);
			logger.error(msg);
		}
	}
	
	@Override 
	public void info(Object msg) 
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
			logger.info(msg);		
	}
	
	@Override
	public void info(Object msg, Throwable t)
	{
		// Here the throwable goes to log4j2 as the event's own throwable rather than being folded
		// into the text.
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)		
			logger.info(msg, t);		
	}

	@Override
	public void info(String method, Object message)	
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			String msg = String.format(METHOD_FMT, method, message);
			logger.info(msg);
		}
	}

	@Override
	public void warn(Object msg)
	{	
		boolean isEnabled = logger.isEnabled(Level.WARN);
		
		if (isEnabled && !isTraceToNull)		
			logger.warn(msg);		
	}
	
	/**
	 * Uses the same gate as warn(Object), and t is passed as the event's throwable.
	 */
	public void warn(Object msg, Throwable t)	
	{
		boolean isEnabled = logger.isEnabled(Level.WARN);
		
		if (isEnabled && !isTraceToNull)		
			logger.warn(msg,t);		
	}
	
	@Override
	public void warn(String method, Object message) 
	{
		boolean isEnabled = logger.isEnabled(Level.WARN);
		
		if (isEnabled && !isTraceToNull)		
		{
			String msg = String.format(METHOD_FMT, method, message);
			logger.warn(msg);
		}
	}
	
	@Override
	public void fatal(Object msg) 
	{
		boolean isEnabled = logger.isEnabled(Level.FATAL);
		
		if (isEnabled && !isTraceToNull)
			logger.fatal(msg);	
	}
	
	@Override
	public void fatal(Object msg, Throwable t) 
	{
		boolean isEnabled = logger.isEnabled(Level.FATAL);
				
		if ( isEnabled  && !isTraceToNull)
		{
			logger.fatal(msg, t);
		}		
	}
	
	@Override
	public void trace(Object msg)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
			logger.trace(msg);	
	}
	
	@Override
	public void trace(Object msg, Throwable t)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			// The throwable is folded into the text through its toString, so only its class and
			// message appear, e.g. "fetch [java.io.IOException: closed]", with no stack trace.
			String lmsg = String.format(OBJECT_FMT, msg, t);
			logger.trace(lmsg);
		}
	}

	@Override
	public void trace(String method, Object msg)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			String lmsg = String.format(METHOD_OBJ_FMT, method, msg);
			logger.trace(lmsg);
		}
	}
	
	@Override
	public void entry(String method)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			// Entry and exit markers are written at TRACE; for example, entry("connect") gives
			// "connect entry".
			String lmsg = String.format(ENTRY_FMT, method);
			logger.trace(lmsg);				
		}
	}

	@Override
    public void entry(String method, Object msg)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			String lmsg = String.format(ENTRY_MSG_FMT, method, msg);
			logger.trace(lmsg);				
		}
	}
	
	@Override
	public void exit(String method)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			String lmsg = String.format(EXIT_FMT, method);
			logger.trace(lmsg);			
		}
	}

	@Override
    public void exit(String method, Object msg)
	{
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			// For example, exit("connect", 3) gives "connect exit 3".
			String lmsg = String.format(EXIT_MSG_FMT, method, msg);
			logger.trace(lmsg);
		}
	}
	

	@Override
    public Object getResourceBundle()
	{
		return resourceBundle;
	}
	
	@Override
	public void setResourceBundle(ResourceBundle resourceBundle)
	{
		this.resourceBundle = resourceBundle;
	}
	
	/**
	 * Appends "execution time: X<unit> - summative: Y<unit>" to the caller's buffer, asking the
	 * item for both values in the chosen unit; with UNIT_MS and values 12 and 340 the result is
	 * "execution time: 12ms - summative: 340ms". This method writes nothing to the log itself.
	 */
	public void logStatisticsCommon(StatisticItem item, StringBuffer messageBuffer)
	{
		// Units UNIT_NS to UNIT_MIN select ns, ms, s and min; any other value falls back to ns.
		int mu = getMeasurementsUnit();
		
		switch(mu)
		{
			case UNIT_NS://ns
				messageBuffer.append(ConcreteLogger.EXECUTION_TIME);
				messageBuffer.append(item.getExecutionTime(UNIT_NS));
				messageBuffer.append("ns");
				messageBuffer.append(ConcreteLogger.DASH);
				messageBuffer.append(ConcreteLogger.SUMMATIVE);
				messageBuffer.append(item.getSummative(UNIT_NS));
				messageBuffer.append("ns");
				break;
			case UNIT_MS://ms
				messageBuffer.append(ConcreteLogger.EXECUTION_TIME);
				messageBuffer.append(item.getExecutionTime(UNIT_MS));
				messageBuffer.append("ms");
				messageBuffer.append(ConcreteLogger.DASH);
				messageBuffer.append(ConcreteLogger.SUMMATIVE);
				messageBuffer.append(item.getSummative(UNIT_MS));
				messageBuffer.append("ms");
				break;
			case UNIT_S://s
				messageBuffer.append(ConcreteLogger.EXECUTION_TIME);
				messageBuffer.append(item.getExecutionTime(UNIT_S));
				messageBuffer.append("s");
				messageBuffer.append(ConcreteLogger.DASH);
				messageBuffer.append(ConcreteLogger.SUMMATIVE);
				messageBuffer.append(item.getSummative(UNIT_S));
				messageBuffer.append("s");
				break;
			case UNIT_MIN://min
				messageBuffer.append(ConcreteLogger.EXECUTION_TIME);
				messageBuffer.append(item.getExecutionTime(UNIT_MIN));
				messageBuffer.append("min");
				messageBuffer.append(ConcreteLogger.DASH);
				messageBuffer.append(ConcreteLogger.SUMMATIVE);
				messageBuffer.append(item.getSummative(UNIT_MIN));
				messageBuffer.append("min");
				break;
			// The fallback asks the item for nanoseconds, so the "ns" suffix matches the values.
			default://ns
				messageBuffer.append(ConcreteLogger.EXECUTION_TIME);
				messageBuffer.append(item.getExecutionTime(UNIT_NS));
				messageBuffer.append("ns");
				messageBuffer.append(ConcreteLogger.DASH);
				messageBuffer.append(ConcreteLogger.SUMMATIVE);
				messageBuffer.append(item.getSummative(UNIT_NS));
				messageBuffer.append("ns");
				break;			
		}
	}

	@Override
    public void logStatistics(String className, StatisticItem item)
	{
		// With class "Conn", item name "exec", counter 3 and no description, the logged text is
		// "Conn exec  - [3] - execution time: ...". The double space comes from STATS_FMT followed
		// by the leading space of DASH_LSQUARE.
		StringBuffer messageBuffer = new StringBuffer(DEF_MSG_BUF); 
		
		messageBuffer.append(ConcreteLogger.DASH_LSQUARE);
		
		messageBuffer.append(item.getCounter());
		messageBuffer.append(ConcreteLogger.RSQUARE_DASH);
		// A null description skips both the field and its trailing dash, so no empty "description:
		// " appears.
		if (item.getDescription() != null)
		{
			messageBuffer.append(ConcreteLogger.DESCRIPTION + item.getDescription());
			messageBuffer.append(ConcreteLogger.DASH);
		}
				
		logStatisticsCommon(item, messageBuffer);
		
		// The buffer is built before this check, so the item's getters run even when the message
		// is then dropped; the event is written at DEBUG.
		boolean isEnabled = logger.isEnabled(Level.INFO);
		
		if (isEnabled && !isTraceToNull)
		{
			String lmsg = String.format(STATS_FMT, className, item.getName(), messageBuffer);
			logger.debug(lmsg);
		}
	}
	
	@Override
	public void logStatistics(StatisticItem item)
	{
		// Builds " | [counter] | description | execution time ... | total bytes: b | total rows:
		// r", omitting any part whose condition below fails.
		StringBuffer messageBuffer = new StringBuffer(DEF_MSG_BUF); 
		
		messageBuffer.append(ConcreteLogger.OR_LSQUARE);
		
		messageBuffer.append(item.getCounter());
		messageBuffer.append(ConcreteLogger.RSQUARE_OR);

		if (item.getDescription() != null)
		{
			messageBuffer.append(item.getDescription());
			messageBuffer.append(ConcreteLogger.OR);
		}
		
		//
		// TBD append thread information in case we are logging in parallel threads
		//
		
		logStatisticsCommon(item, messageBuffer);	
		
		// A total of 0 is left out entirely rather than printed.
		if (item.getTotalBytes() != 0)
		{
			messageBuffer.append(ConcreteLogger.OR);
			messageBuffer.append(ConcreteLogger.TOTAL_BYTES);
			messageBuffer.append(item.getTotalBytes());
		}
		
		if (item.getTotalRows() != 0)
		{
			messageBuffer.append(ConcreteLogger.OR);
			messageBuffer.append(ConcreteLogger.TOTAL_ROWS);
			messageBuffer.append(item.getTotalRows());
		}
		
		// Goes through debug(String, Object), so the item name is prepended with no space, e.g.
		// "exec | [3] | execution time: 5ms - summative: 20ms", and the same INFO and
		// isTraceToNull gate applies.
		debug(item.getName(), messageBuffer);		
	}
	
	// Test logger levels:
	private static void testLoggerLevels(Logger logger) 
	{		
		if (!debugInit)
			return;
		
		// Writes one event at each level from trace to fatal; which ones appear shows the level
		// the configuration gave this logger, e.g. a logger at ERROR keeps only the last two.
		String logName = logger.getName();
		
		logger.trace(logName +" test trace!");
		logger.debug(logName +" test debug!" );
		logger.info(logName +" test info!" );
		logger.warn(logName +" test warn!" );
		logger.error(logName +" test error!" );
		logger.fatal(logName +" test fatal!" );
	}
	
	public static void initializeLogger()
	{
		if (debugInit)
		{
			String l = String.format("ConcreteLogger: initializeLogger");
			System.out.println(l);
		}

		// The first true flag wins, checked from most to least verbose, so isTrace together with
		// isError still gives TRACE; with no flag set, or only isOff, logging is OFF.
		Level logLevel;
		
		if (AbstractLogger.isTrace)
			logLevel = Level.TRACE;
		else if (AbstractLogger.isDebug)
			logLevel = Level.DEBUG;
		else if (AbstractLogger.isInfo)
			logLevel = Level.INFO;
		else if (AbstractLogger.isWarn)
			logLevel = Level.WARN;
		else if (AbstractLogger.isError)
			logLevel = Level.ERROR;
		else if (AbstractLogger.isFatal)
			logLevel = Level.FATAL;
		else if (AbstractLogger.isOff)
			logLevel = Level.OFF;
		else 
			logLevel = Level.OFF;
		
		if (debugInit)
		{
			String l = String.format("ConcreteLogger: logLevel[%s]", logLevel);
			System.out.println(l);
		}
		
		try
		{
		    // The cast needs log4j2 core to be the active implementation; otherwise the
		    // ClassCastException is caught below and no appenders are added.
		    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		    Configuration cfg = ctx.getConfiguration(); 
		    
			String fileName        = String.format(LOG_FILE_NAME_FMT, AbstractLogger.JDBC_LOG);
			// The substitutor resolves the ${sys:java.io.tmpdir} lookup so the appender gets a
			// real path; the rollover pattern below is built from the unresolved name.
			String resolvedFileName = cfg.getStrSubstitutor().replace(fileName);
			
			if (debugInit)
			{
				String l = String.format("ConcreteLogger: fileName[%s]  ", resolvedFileName);
				System.out.println(l);
			}
			
			// Date, then level padded to five characters, then logger name padded to 48, then the
			// message.
			String pattern = "%d [%-5p] [%-48c]  %m%n";
			
			// Used for rollover based on size. Can also rollover based on schedule
			PatternLayout layout = PatternLayout.newBuilder().withPattern(pattern).withConfiguration(cfg).build();
			SizeBasedTriggeringPolicy trigger = SizeBasedTriggeringPolicy.createPolicy("20MB"); // 20MB max file size before rollover to next file.
			String appenderName = "FedSrvJDBCRollingFile"; 
			// Rolled files take the base name plus a timestamp that goes down to seconds.
			String filePattern = fileName  +"-%d{MM-dd-yy-HH-mm-ss}.log.";
			
			// Whether each event is flushed follows AbstractLogger.getFlush(); output is buffered
			// in either case.
			RollingFileAppender rfAppender = RollingFileAppender.newBuilder()
							.setName(appenderName)
							.setConfiguration(cfg)
							.withFileName(resolvedFileName)
							.withFilePattern(filePattern)
					        .setLayout(layout)
					        .withPolicy(trigger)
					        .setImmediateFlush(AbstractLogger.getFlush())
					        .setBufferedIo(true)
					        .build();
			
			// The appender is started before it is registered and referenced, so events routed
			// after updateLoggers find it running.
			rfAppender.start();
			cfg.addAppender(rfAppender);
					
			// Local holder for a logger name and its level; a null level means "use the computed
			// logLevel".
			class LoggerSpec {
				public String name;
				public Level level;
				LoggerSpec(String name, Level level) { this.name = name; this.level = level; }
			}
			final List<LoggerSpec> specs = Arrays.asList(
					new LoggerSpec("com.ralnoro.tkts", null)
					, new LoggerSpec("com.ralnoro.tkts.init", Level.INFO)
					, new LoggerSpec("com.ralnoro", Level.ERROR)
					, new LoggerSpec("com.ralnoro.tkts.prefetch", Level.TRACE)
					);
			
			for (LoggerSpec spec : specs)
			{
				// Worked case: with only isDebug set, logLevel is DEBUG, so com.ralnoro.tkts
				// becomes DEBUG while init stays INFO, com.ralnoro stays ERROR and prefetch stays
				// TRACE. When logLevel is OFF, all four become OFF, overriding their fixed levels.
				if (logLevel == Level.OFF || spec.level == null)
					spec.level = logLevel;
				
				// Additivity is false, so these loggers never also pass events to the root logger
				// or to a parent such as "com.ralnoro"; each event reaches the rolling file once.
				LoggerConfig loggerCfg = new LoggerConfig(spec.name, spec.level, false);
				// The appender reference uses the same level as the logger, so it passes
				// everything the logger accepts.
				loggerCfg.addAppender(rfAppender, spec.level, null);
				cfg.addLogger(spec.name, loggerCfg);
			}			
								
			// The thresholds logger ignores logLevel: it stays WARN even when logLevel is OFF, and
			// is switched off only when measurementThreshold is 0.
			LoggerSpec thresh = new LoggerSpec("com.ralnoro.tkts.thresholds", Level.WARN);
			if (AbstractLogger.measurementThreshold == 0)
				thresh.level = Level.OFF;
			
			LoggerConfig loggerCfg = new LoggerConfig(thresh.name, thresh.level, false);
			loggerCfg.addAppender(rfAppender, thresh.level, null);
			cfg.addLogger(thresh.name, loggerCfg);		
							
			// Second file, for measurements; it reuses the temp-directory format with a different
			// name.
			fileName        = String.format(LOG_FILE_NAME_FMT, AbstractLogger.JDBC_MEASUREMENTS_LOG);		
			resolvedFileName = cfg.getStrSubstitutor().replace(fileName);
			
			if (debugInit)
			{
				String l = String.format("ConcreteLogger: fileName[%s]  ", resolvedFileName);
				System.out.println(l);
			}
			
			// This layout has no logger-name column, since only the measurements logger is
			// attached to this file.
			pattern = "%d [%-5p]  %m%n";
			
			layout = PatternLayout.newBuilder()
				              .withPattern(pattern)
								  .withConfiguration(cfg)
								  .build();			
			
			appenderName = "FedSrvJDBCFile";
			// With append false, the file is truncated when the appender starts, which drops
			// measurements from earlier runs.
			boolean appendValue     = AbstractLogger.getMeasurementsAppend(); 
			FileAppender measAppender = FileAppender.newBuilder()
										.setName(appenderName)
										.setConfiguration(cfg)
										.withFileName(resolvedFileName)
										.setLayout(layout)
										.setImmediateFlush(AbstractLogger.getFlush())
										.setBufferedIo(true)
										.withAppend(appendValue)
				                        .build();
			
			measAppender.start();
			cfg.addAppender(measAppender);
			
			LoggerSpec meas = new LoggerSpec("com.ralnoro.tkts.measurements", Level.DEBUG);
			// The measurements logger depends only on isMeasurements, not on logLevel; at DEBUG it
			// also accepts the INFO header lines below.
			if (!AbstractLogger.isMeasurements)
				meas.level = Level.OFF;
			
			loggerCfg = new LoggerConfig(meas.name, meas.level, false);
			loggerCfg.addAppender(measAppender, meas.level, null);
			cfg.addLogger(meas.name, loggerCfg);		
								
			// Finalize all of the configuration:		    
		    ctx.updateLoggers();
		    
		    // The headers are written only after updateLoggers, so they reach the new appenders; a
		    // logger set to OFF drops its header.
		    String logHeader = "----- Federation Server JDBC Driver Log Initialization: ----- ";
		    String configSummary = summarizeConfiguration(cfg);
		    
		    // Start the initialization log:
		    Logger outLogger = LogManager.getLogger("com.ralnoro.tkts.init");
		    outLogger.info(""); // separate from the previous log rollover file
		    
		    // The init logger writes here unless logLevel was OFF, which the loop above turned
		    // into OFF for it.
		    outLogger.info(logHeader);
		    outLogger.info(configSummary);
		    
		    // Start the measurements log:	    
		    outLogger = LogManager.getLogger("com.ralnoro.tkts.measurements");
		    outLogger.info(""); // separate from the previous log rollover file
		    
		    // Only the header goes to the measurements file; the configuration summary went to the
		    // rolling file through the init logger.
		    outLogger.info(logHeader);
		    
		    if (debugInit)
		    	System.out.println(configSummary);
		} 
		catch (Exception e) 
		{
			// Any failure during setup is caught here and reported only when debugInit is set;
			// initializeLogger returns normally either way.
			if (debugInit)
			{
				System.out.println("");
				System.out.println("ConcreteLogger: initializeLogger Exception:");
				System.out.println(e);
				System.out.println("");				
			}
		}
			
		// For debugging initialization
		if (debugInit)
		{			
			// Dumps the current loggers and then probes each configured name, including thresholds
			// and measurements, which were set up outside the loop.
			LoggerFactory.displayCurrentLoggers();
			
			Logger outLogger = LogManager.getLogger("com.ralnoro.tkts");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
			
			outLogger = LogManager.getLogger("com.ralnoro.tkts.init");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
			
			outLogger = LogManager.getLogger("com.ralnoro");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
			
			outLogger = LogManager.getLogger("com.ralnoro.tkts.prefetch");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
			
			outLogger = LogManager.getLogger("com.ralnoro.tkts.measurements");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
			
			outLogger = LogManager.getLogger("com.ralnoro.tkts.thresholds");
			outputLoggerSetup(outLogger);
			testLoggerLevels(outLogger);
		}
	}	
	
	//
	// Method to build a summary of an initialized log4j2 Configuration.
	//
	public static String summarizeConfiguration(Configuration cfg )
	{
		// Lists each appender with its class, and each logger configuration with its level,
		// appender references, attached appenders and additivity; the root configuration has an
		// empty name and is shown as <root>.
		StringBuilder sb = new StringBuilder(4096);

		sb.append("\nLog4j2 Configuration Summary\n");
		sb.append("Appenders:\n");
		
		for(Appender app : cfg.getAppenders().values())
		{
			sb.append(" - ").append(app.getName()).append(" [").append(app.getClass().getSimpleName()).append("]\n");
		}
			
		sb.append("Loggers:\n");
		
		for(LoggerConfig lc : cfg.getLoggers().values())
		{
			sb.append(" - ").append(lc.getName().isEmpty()?"<root>":lc.getName()).append(" level=").append(lc.getLevel());
			
			// Configurations built by initializeLogger get their appenders through addAppender,
			// which fills the appender map listed next; appenderRef entries come from
			// configurations that declare references.
			for(AppenderRef ref : lc.getAppenderRefs())
				sb.append(" appenderRef=").append(ref.getRef());
			
			for(Map.Entry<String, Appender>apd : lc.getAppenders().entrySet())
				sb.append(" appender=").append(apd.getKey()).append(",").append(apd.getValue());
			
			sb.append(" additivity=").append(lc.isAdditive()).append('\n');
		}
		sb.append('\n');

		return sb.toString();
	}

	@Override
    public void logOverallStatistics(StatisticItem item)
	{
		// One row of the overall table: count, percent, summative seconds, average seconds, bytes
		// and rows, each ending in a comma and a space.
		StringBuffer messageBuffer = new StringBuffer();
		
		String formatedItem = String.format(FLONG, item.getCounter());
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FPERCENT, item.getPercent());
		messageBuffer.append(formatedItem); 
		
		// Summative time is taken in nanoseconds and divided by 1E09, so 2,500,000,000 ns prints
		// as 2.50000.
		double tDbl = item.getSummativeNanos();
		tDbl /= 1E09;
		formatedItem = String.format(FSECONDS, tDbl);
		messageBuffer.append(formatedItem);
		
		// The average is divided the same way, so it is also read as nanoseconds.
		tDbl = item.getAverage();
		tDbl /= 1E09;
		formatedItem = String.format(FSECONDS, tDbl);
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FLONG, item.getTotalBytes());
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FLONG, item.getTotalRows());
		messageBuffer.append(formatedItem);
		
		// The name is right-aligned in 50 characters and is not appended to the buffer; it is
		// passed as the method argument to info below, so it leads the row.
		formatedItem = String.format(FNAME, item.getName());
		
		// Excluded items get the StatisticsBoard omit marker after the numeric columns.
		if (item.getExcludeFromTotals())
			messageBuffer.append(StatisticsBoard.getOmit());

		// info(String, Object) formats "%s %s", giving the padded name, one space, then the
		// numeric columns, written at INFO through the usual gate.
		info(formatedItem, messageBuffer);		
	}
	
	@Override
	public void logOverallStatisticsTotals(String name, long totalCount, double totalPercent, double totalTime, double totalAverage, long totalBytes, long totalRows)
	{
		// Same columns as logOverallStatistics, but taken from the given totals; totalTime and
		// totalAverage are also read as nanoseconds, and no omit marker is added.
		StringBuffer messageBuffer = new StringBuffer();
		
		String formatedItem = String.format(FLONG, totalCount);
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FPERCENT, totalPercent);
		messageBuffer.append(formatedItem); 
		
		double tDbl = totalTime;
		tDbl /= 1E09;
		formatedItem = String.format(FSECONDS, tDbl);
		messageBuffer.append(formatedItem);
		
		tDbl = totalAverage;
		tDbl /= 1E09;
		formatedItem = String.format(FSECONDS, tDbl);
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FLONG, totalBytes);
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FLONG, totalRows);
		messageBuffer.append(formatedItem);
		
		formatedItem = String.format(FNAME, name);
		
		info(formatedItem, messageBuffer);		
	}
	
	@Override
	public String toString() 
	{
		return logger.toString();
	}

}
