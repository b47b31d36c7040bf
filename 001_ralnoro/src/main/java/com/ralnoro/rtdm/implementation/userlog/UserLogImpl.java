package com.ralnoro.rtdm.implementation.userlog;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.HostInfo;
import com.ralnoro.rtdm.implementation.cache.Cache;

import java.util.concurrent.ExecutorService;

/**
 * Helper class for sending user log messages.
 */
public class UserLogImpl implements UserLog
{
	/** HostInfo instance for storing name and address of machine. */
	private final HostInfo _hostInfo = new HostInfo();

	/** Cache instance to use. */
	private final Cache _cache;

	/** Message builder used to create the xml strings.	 */
	private final MessageBuilder _messageBuilder;

	/** UserLogSender instances. */
	private final UserLogSender _sender;
	
	/** Executor service used to run asynchronous send processes.  */
	private final ExecutorService _executor;

	/**
	 * UserLogImpl that is used with exposed constructors
	 * 
	 * @param cache The cache being used for this instance of RTDM
	 * @param messageBuilder Message builder for the user log data
	 * @param sender Sender for delivery used by the user log
	 * @param executor ExecutorService for asynchronously writing user log data
	 * 
	 */
	public UserLogImpl(Cache cache, MessageBuilder messageBuilder, UserLogSender sender, ExecutorService executor)
	{
		_cache = cache;
		_messageBuilder = messageBuilder;
		_sender = sender;
		_executor = executor;
	}
	
	
	public UserLogImpl(Engine engine, MessageBuilder messageBuilder, UserLogSender sender, ExecutorService executor)
	{
		// The cache is looked up once here; later changes to the engine's object factory are not
		// seen.
		_cache = engine.getRTDMObjectFactory().getCache();
		_messageBuilder = messageBuilder;
		_sender = sender;
		_executor = executor;
	}

	/**
	 * Indicator whether User Log is turned on or not.
	 * 
	 * @return true if user logging is turned on, false otherwise.
	 */
	@Override
	public boolean isUserLogOn()
	{
		// The cache may hold no value yet; null counts as logging off.
		Boolean retVal = _cache.isUserLogOn();
		return (retVal != null ? retVal.booleanValue() : false);
	}
	
	/**
	 * Sets the flag for if user logging is turned on or not
	 * @param isUserLogOn The value of whether or not logging is turned on 
	 * for the User Log in this instance of RTDM
	 */
	@Override
	public void setUserLogOn(boolean isUserLogOn)
	{
		_cache.setUserLogOn(isUserLogOn);
	}

	/**
	 * Initialize the UserLogImpl instance. This method should be called before any other methods in the UserLog
	 * are called.  
	 *
	 * @throws RTDMException If an error occurs during initialization.
	 */
	@Override
	public void initialize() throws RTDMException
	{
	}

	/**
	 * Shutdown the UserLog instance. Causes a flush of all pending messages.
	 */
	@Override
	public void shutdown()
	{
		// shutdown lets tasks already queued finish but does not wait for them, so "complete" is
		// logged before pending messages may be written.
		_logger.info("User Log shutting down.");

		_executor.shutdown();
		
		_logger.info("User Log shutdown complete.");
	}

	/**
	 * Asynchronously send a user log message.
	 * 
	 * @param testOutput The TestOutput with the trace data in it.
	 * @throws RTDMException If an error occurs preparing the trace for send. Note that the 
	 * asynchronous send of the trace will not throw an exception, but a failure to send will be logged.
	 */
	@Override
	public void send(TestOutput testOutput) throws RTDMException
	{
		// The on/off flag is checked at submit time; messages queued before logging is turned off
		// are still written.
		if (isUserLogOn())
		{
			// Marshalling and database insert run on the executor thread. With an AbortPolicy and
			// a full or rendezvous queue, execute throws RejectedExecutionException here, which is
			// not an RTDMException.
			_executor.execute(new UserLogSendTask(_hostInfo, testOutput, _messageBuilder, _sender));
		}
	}

}
