package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionHandle;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class retrieves JDBC Connection from a pool and will fail over to
 * another resource if a connection cannot be established.
 */
public class JDBCConnectionResourceContext {

	/**
	 * Set once every pool in the list has failed validation and the list has been refetched; the
	 * next full cycle then gives up.
	 */
	private boolean _triedPoolReset = false;
	private List<JDBCConnectionPool.PoolData> _resourceList;
	private int _resourceIndex=0;
	/**
	 * Lets failover go round the list once from a random start, e.g. with 3 pools and start 1 the
	 * order tried is 1, 2, 0.
	 */
	private int _startResourceIndex; // initial randomized starting point in resourceList
	private JDBCConnectionPool.PoolData _connectionPool = null;
	private Connection _conn = null;
	private final JDBCConnectionHandle _connHandle;
	private final Logger _log;

	/**
	 * Constructor for JDBCResourceContext
	 * @param connHandle JDBCConnectionHandle to connect to
	 */
	public JDBCConnectionResourceContext(final JDBCConnectionHandle connHandle) {
		this(connHandle, null);
	}

	/**
	 * Constructor for JDBCResourceContext
	 * @param connHandle JDBCConnectionHandle to connect to
	 * @param context ActivityExecutionContext to use to retrieve the logger.
	 */
	public JDBCConnectionResourceContext(final JDBCConnectionHandle connHandle, final ActivityExecutionContext context) {
		this._connHandle=connHandle;
		if(context!=null) {
			this._log = context.getLogger();
		} else {
			this._log = LogManager.getLogger(JDBCConnectionResourceContext.class);
		}

		// If both tries fail with "Pool not open", _resourceList stays null and getConnection will
		// fail.
		setConnectionPools();
	}

	/**
	 * Retrieve a {@link java.sql.Connection} connection for the proper type.
	 * @return the connection from the current pool
	 * @throws SQLException if the connection cannot be obtained
	 */
	public Connection getConnection() throws SQLException {
		// Remembers the pool used, so handleException can report and reset that same pool.
		_connectionPool = _resourceList.get(_resourceIndex);
		_conn = _connectionPool.getDataSource().getConnection();
		return _conn;
	}

	/*
	 * If getConnectionPools() fails with the error "Pool not open", sleep briefly
	 * and try again before giving up.
	 */
	private void setConnectionPools() {
		final int maxtries = 2;    // max tries to get pool
		final long sleeptime = 10; // number of milliseconds to sleep between tries
		for(int i=0; i<maxtries; i++) {
			try {
				_resourceList = _connHandle.getConnectionPools();
				// Random start spreads load across the pools; an empty pool list makes nextInt
				// throw IllegalArgumentException.
				_resourceIndex=new Random().nextInt(_resourceList.size());
				_startResourceIndex = _resourceIndex;
				break;
			}
			catch(IllegalStateException e) {
				// Only the "Pool not open" state is retried, at most twice with a 10 ms pause; any
				// other IllegalStateException propagates.
				if(e.getMessage().contains("Pool not open")) {
					try {Thread.sleep(sleeptime);} catch(InterruptedException ie) {}
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Examine an exception being thrown and determine if
	 * we should attempt to failover to another resource.
	 * @param ex the exception that was thrown
	 */
	public void handleException(final Exception ex) {
		// Must follow getConnection, since _connectionPool is read without a null check.
		if(ex!=null) {
			final String idString = "JDBC Connection Resource " + _connHandle.getResourceName() + ", Server URL " + _connectionPool.getServerURL();
			boolean connectionIsBad = false;

			try {
				// A null connection counts as bad, so failover happens instead of rethrowing.
				if(_conn==null) {
					throw new SQLException("Connection for " + idString + " failed to validate.");
				}

				if(_connectionPool.getServerURL().toLowerCase().startsWith("jdbc:teradata")) {
					// Teradata connections are validated with a query instead of Connection.isValid()
					_conn.createStatement().execute("Select 1");
				}
				else {
					// Waits at most 5 seconds for validation.
					if(!_conn.isValid(5)) {
						throw new SQLException("Connection for " + idString + " failed to validate.");
					}
				}
			}
			catch (SQLException e) {
				// A failed validation resets the pool before moving on, so a refetch after the
				// cycle sees fresh connections.
				_connHandle.resetConnectionPool(_connectionPool); // Reset connection pool before next call to setConnectionPools().
				connectionIsBad = true;
			}
			finally {
				// The connection is always closed, whether it was good or bad, so the caller must
				// call getConnection again before retrying.
				closeConnection();
			}

			// if connection is fine based on validation, but still getting a SQLException, re-throw.

			if(!connectionIsBad) {
				// A good connection means the fault lay in the statement itself, so there is no
				// failover.
				throw new RTDMException(ex);
			}

			// if connection is bad based on validation, try other JDBC connections before giving up...

			_resourceIndex = (_resourceIndex + 1) % _resourceList.size();

			// if back to first logical-to-physical resource mapping attempted:

			if((_resourceIndex == _startResourceIndex) && _triedPoolReset) {
				// Reached after two full cycles, the second one following a refetch of the pool
				// list.
				throw new RTDMException(ex); // give up
			}

			//  if from configuration, looks like all physical resources are down because they were recently reset:

			if(_resourceIndex == _startResourceIndex) {
				_triedPoolReset = true;
				// Refetching chooses a new random start index, and _triedPoolReset stays true.
				setConnectionPools(); // reset connection pool & start over
			}

			// see if we can still connect

			else {
				// The stack trace is logged only at debug level; otherwise a single warning line
				// names the next URL.
				if(_log.isDebugEnabled()) { // printing ex in case user needs to know actual error
					_log.debug("Unable to execute SQL statement using " +
							idString + ". Trying " + _resourceList.get(_resourceIndex).getServerURL(), ex);
				}
				else {
					_log.warn("Unable to execute SQL statement using " +
							idString + ". Trying " + _resourceList.get(_resourceIndex).getServerURL());
				}
			}
		}
	}

	/**
	 * Closes the connection used in this context.
	 */
	public void closeConnection() {
		if(null!=_conn) {
			try {
				_conn.close();
			}
			catch (SQLException e) {
				_log.warn("JDBC Connection " + _connHandle.getResourceName() +
						" did not close properly.", e);
			}
			finally {
				_conn=null;
			}
		}
	}
}
