/*
 * Builds an RTDMConcurrentExecutor on each call, pairing a pool from the thread pool factory with
 * the system timeout given at construction.
 */
package com.ralnoro.rtdm.implementation.engine.concurrent;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A factory for concurrent executors.
 *
 */

public class RTDMConcurrentExecutorFactory {

	private static final Logger _logger = LogManager.getLogger(RTDMConcurrentExecutorFactory.class);
	private final ThreadPoolExecutorFactory _threadPoolExecutorFactory;
	private long _systemTimeOut;

	public RTDMConcurrentExecutorFactory(ThreadPoolExecutorFactory threadPoolExecutorFactory, long timeOut) {
		_threadPoolExecutorFactory = threadPoolExecutorFactory;
		_systemTimeOut = timeOut;
	}

	/**
	 * Each call invokes createInstance again and wraps its result with the stored timeout; an
	 * RTDMException from pool creation propagates to the caller.
	 */
	public RTDMConcurrentExecutor getExecutor() throws RTDMException {
		return new RTDMConcurrentExecutor(_threadPoolExecutorFactory.createInstance(), _systemTimeOut);
	}

}
