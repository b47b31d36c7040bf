package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.EventExecutionContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * Thin wrapper around an RTDMExecutor that runs one event on the calling thread. It builds an
 * EventExecutionContext and runs it through the executor, then returns the response held in that
 * context. While the event runs, its identity is pushed onto the Log4j ThreadContext stack. close
 * only calls release, so an Engine can be used in try-with-resources.
 */
public class Engine implements AutoCloseable {
	private static final Logger _logger = LogManager.getLogger(Engine.class);

	private final RTDMExecutor _internalExecutor;

	public Engine(RTDMExecutor internalExecutor) {
		_internalExecutor = internalExecutor;
	}

	protected Cache getCache() {
		return _internalExecutor.getRTDMObjectFactory().getCache();
	}

	public RTDMExecutor getInternalExecutor() {
		return _internalExecutor;
	}

	public RTDMObjectFactory getRTDMObjectFactory() {
		return _internalExecutor.getRTDMObjectFactory();
	}

	public EventResponseType execute(EventType event) throws RTDMException {
		EventExecutionContext context = createEventExecutionContext(event);
		// Pushed before execution and popped in the finally block, so the logging context stack
		// stays balanced even when execution throws.
		ThreadContext.push(context.getEventInfo().getIdentity());
		try {
			_internalExecutor.execute(context);
			return context.getEventResponse();
		} finally {
			ThreadContext.pop();
		}
	}

	public EventExecutionContext createEventExecutionContext(EventType event) {
		// Each call creates a new XML context, so no context is shared between events.
		return new EventExecutionContext(_logger, _internalExecutor
				.createXmlContext(), _internalExecutor, _internalExecutor
				.getRTDMObjectFactory().getFunctionTable(), event);
	}

	public void release() {
		_logger.info("Engine shutting down.");

		_internalExecutor.release();

		_logger.info("Engine shutdown complete.");
	}

	@Override
	public void close() throws Exception {
		release();
	}
}
