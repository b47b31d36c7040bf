package com.ralnoro.tkts.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Hands out loggers; ConcreteLogger.initializeLogger sets up the files they write to.
 */
public class LoggerFactory
{
	public static AbstractLogger getLogger(String loggerName)
	{
		// A new logger on every call; nothing is cached.
		return new ConcreteLogger(loggerName);
	}
	
	/**
	 * Prints each logger of the current context with its level on the console.
	 */
	public static void displayCurrentLoggers()
	{
		// The cast holds only with log4j-core behind the Log4j API.
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		
		for (Logger log : ctx.getLoggers())
			System.out.println(String.format("Name[%s] level:%s", log.getName(), log.getLevel()));
	}
}
