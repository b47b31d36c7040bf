/*
 * Builds a TestExecutor in three steps. It takes an executor from the wrapped factory, loads the
 * caller's working set into that executor's cache, and primes DS2 statements before wrapping the
 * result. Each step is timed, with memory figures, only when the profile logger has trace level
 * enabled.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.SASDSTimer;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.cache.Cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestExecutorFactory {

	private static final Logger _logger = LogManager.getLogger(TestExecutorFactory.class);
	/**
	 * A separate logging category; setting it to trace level turns on the step timers.
	 */
	private static final Logger _profileLogger = LogManager.getLogger("com.ralnoro.rtdm.designserver.PROFILE");

	private final RTDMExecutorFactory _internal;
	private final CacheLoader _cacheLoader;
	
	public TestExecutorFactory(RTDMExecutorFactory internal, CacheLoader cacheLoader) {
		_internal = internal;
		_cacheLoader = cacheLoader;
	}
		
	public TestExecutor getExecutor(WorkingSetFactory wsf) throws RTDMException {

		// Stays null unless profiling is on, and is reset to null after each step so that no timer
		// is finished twice.
		SASDSTimer timer = null;
		
		// Load artifacts from the repository
		if( _profileLogger.isTraceEnabled() )
			timer = SASDSTimer.getTimerWithMem(_profileLogger, "Loading artifacts from repository");
		RTDMExecutor executor = _internal.getExecutor();
		Cache cache = executor.getRTDMObjectFactory().getCache();
		WorkingSet ws = wsf.getWorkingSet();
		if( _profileLogger.isTraceEnabled() ) {
			// The null check covers the case where trace level was switched on between the start
			// check and the end check, when no timer was created.
			if( null != timer ) 
				timer.finish();
			timer = null;
		}

		if( _profileLogger.isTraceEnabled() )
			timer = SASDSTimer.getTimerWithMem(_profileLogger, "Validating artifacts and loading cache");
		// Fills the cache with the working set's content before the statements are primed.
		_cacheLoader.load(cache, ws);
		if( _profileLogger.isTraceEnabled() ) {
			if( null != timer ) 
				timer.finish();
			timer = null;
		}
		
		if( _profileLogger.isTraceEnabled() )
			timer = SASDSTimer.getTimerWithMem(_profileLogger, "Priming DS2 statements");
		executor.getRTDMObjectFactory().primeDS2Statements();
		if( _profileLogger.isTraceEnabled() ) {
			if( null != timer ) 
				timer.finish();
			timer = null;
		}
		
		return new TestExecutor(executor);
	}

}
