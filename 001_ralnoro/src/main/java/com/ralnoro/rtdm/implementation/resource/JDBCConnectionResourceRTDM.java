/*
 * Exposes a JDBC connection definition as a pooled resource: initializePool builds a
 * JDBCConnectionPool from the metadata, each acquire(Object) wraps that shared pool in a new
 * JDBCConnectionHandle, and releasePool releases it. test bypasses the pool and checks
 * connectivity with a JdbcConnectionTester.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JDBCConnectionResourceRTDM extends Resource {
	private static final long serialVersionUID = 1679825461953930815L;

	public JDBCConnectionResourceRTDM(final JDBCConnectionResource metadata) {
		super(metadata);
	}
	
	@Override
	public boolean isPooled() {
		return true;
	}
	
	@Override
	public Object initializePool() throws RTDMException {
		return new JDBCConnectionPool((JDBCConnectionResource) getMetadata());		
	}
	
	@Override
	public void releasePool(final Object poolObj) {
		JDBCConnectionPool pool = (JDBCConnectionPool) poolObj;
		pool.release();
	}

	@Override
	public ResourceHandle acquire(Object poolObj) throws RTDMException {	
		JDBCConnectionPool pool = (JDBCConnectionPool) poolObj;
		return new JDBCConnectionHandle(this, pool);
	}

	@Override
	public ResourceHandle acquire() throws RTDMException {
		throw new UnsupportedOperationException("JDBCConnectionResourceRTDM does not implement acquire()");
	}

	@Override
	public void release(ResourceHandle rh) throws RTDMException {
		// no-op
	}
	
	@Override
	public void test() throws RTDMException {
		// The tester runs connection attempts on this executor but does not own it; the finally
		// block shuts it down whether the test passes or throws, letting already started tasks
		// finish.
		ExecutorService executor = Executors.newCachedThreadPool();
		try (final JdbcConnectionTester tester =  new JdbcConnectionTester((JDBCConnectionResource) getMetadata(), executor)) {
			tester.test();
		} finally {
			executor.shutdown();
		}
	}

}
