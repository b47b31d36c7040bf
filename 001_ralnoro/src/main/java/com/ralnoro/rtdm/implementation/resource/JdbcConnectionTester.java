/*
 * Checks that a JDBC connection definition can reach each of its database URLs. test loads the
 * driver class and splits the server URL on spaces. For each URL it builds a timed connection
 * factory and a commons-pool2 object pool configured from the pooling controls, borrows one
 * connection through a PoolingDataSource, logs the database and driver details, then closes the
 * pool. Connection attempts run on the caller's executor, so a slow connect can be abandoned after
 * the configured timeout, and the first URL that fails stops the loop with an RTDMException.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.PoolingControlsType;
import com.ralnoro.rtdm.implementation.resource.dbcp.DSPoolableConnectionFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JdbcConnectionTester implements AutoCloseable {
	private static final Logger _logger = LogManager.getLogger(JdbcConnectionTester.class);
	private final JDBCConnectionResource _metadata;
	private final ExecutorService _executor;
	/**
	 * Codes read from the whenExhaustedAction setting; any other value leaves the pool's
	 * exhaustion behaviour untouched.
	 */
	private static final int WHEN_EXHAUSTED_BLOCK = 0;
	private static final int WHEN_EXHAUSTED_FAIL = 1;
	private static final int WHEN_EXHAUSTED_GROW = 2;

	public JdbcConnectionTester(final JDBCConnectionResource metadata, final ExecutorService executor) {
		_metadata = metadata;
		_executor = executor;
	}
	
	/**
	 * Splits on single spaces and drops empty tokens, so "a  b " gives [a, b] and a blank string
	 * gives an empty list.
	 */
	private List<String> parseUrls(final String compositeUrl) {
		final List<String> retVal = new ArrayList<String>();
		final StringTokenizer st = new StringTokenizer(compositeUrl, " ");
		while (st.hasMoreTokens()) {
			retVal.add(st.nextToken());
		}
		return retVal;
	}

	private GenericObjectPool createConfiguredConnectionPool(final ConnectionFactory connectionFactory,
			final PoolingControlsType control) {

		final DSPoolableConnectionFactory dSPoolableConnectionFactory = new DSPoolableConnectionFactory(
				connectionFactory, null, "Select 1", false, true);
		final GenericObjectPool retVal = new GenericObjectPool(dSPoolableConnectionFactory);
		if (control == null) {
			return retVal;
		}
		// Each option is copied only when it was explicitly set; otherwise the library default
		// stays.
		if (control.isSetLifo()) {
			retVal.setLifo(control.isLifo());
		}
		if (control.isSetMaxActive()) {
			retVal.setMaxTotal(control.getMaxActive());
		}
		if (control.isSetMaxIdle()) {
			retVal.setMaxIdle(control.getMaxIdle());
		}
		if (control.isSetMaxWait()) {
			retVal.setMaxWaitMillis(control.getMaxWait());
		}
		if (control.isSetMinEvictableIdleTimeMillis()) {
			retVal.setMinEvictableIdleTimeMillis(control.getMinEvictableIdleTimeMillis());
		}
		if (control.isSetMinIdle()) {
			retVal.setMinIdle(control.getMinIdle());
		}
		if (control.isSetNumTestsPerEvictionRun()) {
			retVal.setNumTestsPerEvictionRun(control.getNumTestsPerEvictionRun());
		}
		if (control.isSetTestOnBorrow()) {
			retVal.setTestOnBorrow(control.isTestOnBorrow());
		}
		if (control.isSetTestOnReturn()) {
			retVal.setTestOnReturn(control.isTestOnReturn());
		}
		if (control.isSetTestWhileIdle()) {
			retVal.setTestWhileIdle(control.isTestWhileIdle());
		}
		if (control.isSetTimeBetweenEvictionRunsMillis()) {
			retVal.setTimeBetweenEvictionRunsMillis(control.getTimeBetweenEvictionRunsMillis());
		}
		// Applied after maxActive, so code 2 overrides any configured maximum with -1, which
		// commons-pool2 treats as no limit; code 0 re-applies maxWait alongside blocking.
		if (control.isSetWhenExhaustedAction()) {
			final int action = control.getWhenExhaustedAction().byteValue();
			switch (action) {
			case WHEN_EXHAUSTED_BLOCK:
				retVal.setBlockWhenExhausted(true);
				retVal.setMaxWaitMillis(control.getMaxWait());
				break;
			case WHEN_EXHAUSTED_FAIL:
				retVal.setBlockWhenExhausted(false);
				break;
			case WHEN_EXHAUSTED_GROW:
				retVal.setMaxTotal(-1);
				break;
			}
		}
		if (control.isSetSoftMinEvictableIdleTimeMillis()) {
			retVal.setSoftMinEvictableIdleTimeMillis(control.getSoftMinEvictableIdleTimeMillis());
		}
		return retVal;
	}
	
	private ConnectionFactory createConnectionFactory(final String resourceName, final String serverURL,
			final Properties props, final long timeoutMilliseconds) {
		// Wraps DriverManager connections so that each attempt runs on the executor and the caller
		// waits at most timeoutMilliseconds.
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(serverURL, props) {
			// An anonymous class cannot be named in a qualified super call, so this helper lets
			// the inner Callable reach the parent createConnection.
			private Connection superCreateConnection() throws SQLException {
				return super.createConnection();
			}
			@Override
			public Connection createConnection() throws SQLException {
				Callable<Connection> task = new Callable<Connection>() {
					public Connection call() throws SQLException {
						return superCreateConnection();
					}
				};
				Future<Connection> future = _executor.submit(task);
				try {
					return future.get(timeoutMilliseconds, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					throw new RTDMException(
							"Could not connect to resource " + resourceName + " using url " + serverURL, e);
				} catch (ExecutionException e) {
					throw new RTDMException(
							"Could not connect to resource " + resourceName + " using url " + serverURL, e.getCause());
				} catch (TimeoutException e) {
					// The attempt may still complete later, so the pending future is handed to
					// JDBCConnectionPool.closeLateConnection before failing.
					JDBCConnectionPool.closeLateConnection(_executor, future);
					throw new RTDMException(
							"Could not connect to resource " + resourceName + " using url " + serverURL + " in "
									+ timeoutMilliseconds + " ms", e);
				}
			}
		};
		return connectionFactory;
	}
	
	private GenericObjectPool createConnectionPool(final ConnectionFactory connectionFactory, final GenericObjectPool connectionPool) {
		new DSPoolableConnectionFactory(connectionFactory, connectionPool.getJmxName(), "Select 1", false, true);
		return connectionPool;
	}
	
	public void test() throws RTDMException {
		final String name = _metadata.getName();
		final String driverClassName = _metadata.getDetails().getDriverClassName();
		final String serverURL = _metadata.getDetails().getServerURL();
		// Built once from the user, password and connection options, and shared by every URL's
		// factory.
		final Properties props = JDBCConnectionPool.getDriverManagerConnectionProperties(_metadata.getDetails().getUser(),
				_metadata.getDetails().getPassword(), _metadata.getDetails().getConOpts());
		final PoolingControlsType cPControls = _metadata.getDetails().getConnectionPoolControls();
		// Statement pool controls are read but not used
		_metadata.getDetails().getStatementPoolControls();
		// Applies to each single connection attempt, not to the whole test.
		final long timeoutMilliseconds = _metadata.getConnectionTimeoutInMilliseconds();
		
		try {
			// Loading the class first lets a missing driver surface as ClassNotFoundException,
			// reported separately from connection failures.
			Class.forName(driverClassName);
			final List<String> urls = parseUrls(serverURL);
			if (urls.size() == 0) {
				throw new RTDMException("Could not connect to using JDBC Connection resource " + name
						+ " with malformed URL:\"" + serverURL + "\"");
			}
			// URLs are tried in order; a failure on one stops the loop, so later URLs are not
			// checked.
			for (final String url : urls) {
				final ConnectionFactory connectionFactory = createConnectionFactory(name, url, props, timeoutMilliseconds);
				
				final GenericObjectPool pool  = createConnectionPool(connectionFactory, createConfiguredConnectionPool(connectionFactory, cPControls));
				try {
					final PoolingDataSource pds = new PoolingDataSource(pool);
					pds.setAccessToUnderlyingConnectionAllowed(true);
					// at this stage, the DataSource doesn't actually have any connections and falls completely quiet. Until
					// someone actually connects and does something.
					try (Connection connection = pds.getConnection()) {
						DatabaseMetaData metadata = connection.getMetaData();
						StringBuilder sb = new StringBuilder();
						sb.append("Jdbc driver information for resource: ");
						sb.append(name);
						sb.append("\n\tDatabase Product Name: ");
						sb.append(metadata.getDatabaseProductName());
						sb.append("\n\tDatabase Product Version: ");
						sb.append(metadata.getDatabaseProductVersion());
						sb.append("\n\tJDBC Driver Name: ");
						sb.append(metadata.getDriverName());
						sb.append("\n\tJDBC Driver Version: ");
						sb.append(metadata.getDriverVersion());
						_logger.info(sb.toString());
					} catch (SQLException | RTDMException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (SQLException e) {
					throw new RTDMException(
							"Could not connect to using JDBC Connection resource " + name + " URL:" + url, e);
				} finally {
					// The pool is closed on every path, and an exception from close is printed
					// rather than thrown, so it cannot replace the test's own outcome.
					try {
						pool.close();
					} catch (Exception e) {
						e.printStackTrace();						
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new RTDMException("Could not load driver class for JDBC Connection resource "
					+ name, e);
		} 

	}

	/**
	 * Nothing to release: the executor belongs to the caller, which shuts it down.
	 */
	@Override
	public void close() throws RTDMException {
		//No-op
	}

}
