/*
 * Runs a live event as a test so that its full trace can be sent to a user log. The event is
 * copied into a TestInput, executed through a TestExecutor that wraps the given engine's internal
 * executor, and the trace output is turned back into an event response. Unlike
 * TestExecutor.execute(TestInput), global values are not loaded, and runtime faults are rethrown
 * after they are recorded. The user log receives the test output whether the run succeeds or
 * fails.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.rtdm.implementation.engine.TraceEventExecutionContext;
import com.ralnoro.rtdm.implementation.userlog.UserLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class UserLoggingEngine extends Engine {

	/**
	 * Logs under the Engine class's logger name, not this class's.
	 */
	private static final Logger _logger = LogManager.getLogger(Engine.class);
	private final ObjectFactory _factory = new ObjectFactory();
	private final TestExecutor _internalExecutor;
	private final UserLog _userLog;
	
	public UserLoggingEngine(Engine engine, UserLog userLog) {
		super(engine.getInternalExecutor());
		// Wraps the same internal executor the base Engine was built with, so traced runs use the
		// executor the base engine uses.
		_internalExecutor = new TestExecutor(getInternalExecutor());
		_userLog = userLog;
	}
	
	public EventResponseType execute(EventType event) throws RTDMException {
		TestInput testInput = createTestInput(event);
		
		TraceEventExecutionContext context = new TraceEventExecutionContext(_logger, _internalExecutor.createXmlContext(), _internalExecutor, _internalExecutor.getRTDMObjectFactory().getFunctionTable(), testInput);
		ThreadContext.push(context.getEventInfo().getIdentity());
		try {
			try {
				_internalExecutor.execute(context);
				return createEventResponse(context.getTestOutput());
			} catch (RuntimeException e) {
				_logger.warn("Fault received when executing test", e);
				if (e instanceof RTDMException) {
					final RTDMException e1 = (RTDMException) e;
					_logger.warn(e1.getContextString());
				}
				context.setFault(e);
				throw e;
			} finally {
				try {
					// Sending in finally logs failed runs as well; any Throwable from sending is
					// logged and swallowed, so it never replaces the response or the original
					// fault.
					_userLog.send(context.getTestOutput());
				} catch (Throwable t) {
					_logger.error("Could not send user log message.", t);
				}
			}
		} finally {
			ThreadContext.pop();
		}
	}
	
	/**
	 * Copies only the name, header and body; no global values are set.
	 */
	private TestInput createTestInput(EventType event) {
		TestInput retVal = _factory.createTestInput();
		retVal.setName(event.getName());
		retVal.setHeader(event.getHeader());
		retVal.setBody(event.getBody());
		return retVal;
	}

	private EventResponseType createEventResponse(TestOutput testOutput) {
		EventResponseType retVal = _factory.createEventResponseType();
		retVal.setName(testOutput.getName());
		retVal.setHeader(testOutput.getHeader());
		retVal.setBody(testOutput.getBody());
		return retVal;
	}

}
