package com.ralnoro.rtdm.implementation.userlog;

import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.rtdm.implementation.HostInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runnable object that tracks a user log send command.
 */
public class UserLogSendTask implements Runnable
{
	/** Logger instance for UserLogSendTask. */
	private final static Logger _logger = LogManager.getLogger(UserLogSendTask.class);

	/** HostInfo instance for the machine. */
	private final HostInfo _hostInfo;
	
	/** TestOutput object */
	private final TestOutput _trace;

	/** Message builder used to create the xml strings.	 */
	private final MessageBuilder _messageBuilder;

	/** UserLogSender instance. */
	private final UserLogSender _sender;

	/**
	 * Default Constructor. Takes the info needed to write a single trace.
	 * 
	 * @param hostInfo The HostInfo instance for the machine.
	 * @param trace The TestOutput instance to write.
	 * @param messageBuilder The MessageBuilder instance used to create xml.
	 * @param sender The UserLogSender instance used to write the message.
	 */
	public UserLogSendTask(HostInfo hostInfo, TestOutput trace, MessageBuilder messageBuilder, UserLogSender sender)
	{
		super();
		_hostInfo = hostInfo;
		_trace = trace;
		_messageBuilder = messageBuilder;
		_sender = sender;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		try
		{
			// Mutates the caller's TestOutput, so the caller must not reuse or change it while the
			// task is pending.
			_trace.setServerName(_hostInfo.getHostName());
			_trace.setServerIP(_hostInfo.getHostAddress());
			String message = _messageBuilder.buildMessage(_trace);
			// A TestOutput without a header causes NullPointerException, which is caught and
			// logged below.
			_sender.send(_trace.getHeader().getCorrelationId(),message);
		}
		catch (Throwable t)
		{
			_logger.error("Unable to send User Log Message.",t);
		}
	}
}
