/*
 * Gives callers access to the data sources of a shared JDBCConnectionPool, picking one at random
 * when the pool holds several, and forwards pool resets to it.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool.PoolData;

import java.util.List;
import java.util.Random;

import javax.sql.DataSource;

public class JDBCConnectionHandle extends ResourceHandle {
	
	private final JDBCConnectionPool _pool;

	public JDBCConnectionHandle(final Resource res, final JDBCConnectionPool pool) {
		super(res);
		// Rejected in the constructor so that getDataSource never dereferences a null pool.
		if (null == pool) {
			throw new RTDMException("JDBC connection pool supplied to JDBCConnectionHandle for Resource \""
					+ getResourceName() + "\" may not be null");
		}
		_pool = pool;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public DataSource getDataSource() {
		List<PoolData> connectionPools = _pool.getConnectionPools();
		// With three pools, nextInt(3) yields 0, 1 or 2 with equal chance; an empty list makes
		// nextInt(0) throw IllegalArgumentException.
		if (connectionPools.size() == 1) {
			return connectionPools.get(0).getDataSource();
		} else {
			return connectionPools.get(new Random().nextInt(connectionPools.size())).getDataSource();
		}
	}

	public List<PoolData> getConnectionPools() {
		return _pool.getConnectionPools();
	}

	public void resetConnectionPool(PoolData oldConnectionPool) throws RTDMException {
		_pool.resetConnectionPool(oldConnectionPool);
	}
}
