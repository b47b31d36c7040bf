package com.ralnoro.tkts.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes throwables with their stack traces. Its logger sits under com.ralnoro.tkts, so it
 * writes to the rolling log at the level initializeLogger sets there.
 */
public class ExceptionsLogger
{
	public static final String LOGGER_NAME = "com.ralnoro.tkts.exceptions";
	
	private static final Logger logger = LogManager.getLogger(LOGGER_NAME);
	
	public static void logThrowable(Throwable t)
	{
		// A null throwable is ignored; nothing is logged for it.
		if (t != null)
			logger.error("Exception: " + t, t);
	}
}
