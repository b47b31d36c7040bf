/*
 * Holds the retry state for one DS2 execution across the connection pools of a JDBC resource. The
 * constructor picks a random starting pool, and getConnection borrows from the current pool and
 * remembers the connection. On a failure, handleException checks that connection. If it still
 * works, the statement or, failing that, the connection is invalidated and the error is thrown.
 * Otherwise the pool is reset and the index advances, so the caller tries again; the first wrap
 * back to the start reloads the pools and the second wrap throws.
 */
package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionHandle;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool;
import com.ralnoro.rtdm.implementation.resource.dbcp.DSPoolableCallableStatement;
import com.ralnoro.rtdm.implementation.resource.dbcp.DSPoolableConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;
import java.util.Random;

import org.apache.commons.dbcp2.DelegatingCallableStatement;
import org.apache.commons.dbcp2.DelegatingConnection;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides functionality for recovering from SQL/COMM errors for DS2
 *
 */
public class DS2JDBCConnectionResourceContext {
  
  private static final Logger _logger = LogManager.getLogger(DS2JDBCConnectionResourceContext.class);
  
  /** If true JDBC connections are closed on FS exceptions */
  private static final boolean _closeConnectionOnFSException = 
          Boolean.getBoolean("sasds.jdbc.fs.closeConnectionOnException");
  /**
   * Seconds passed to Connection.isValid; read once from a system property, default 5.
   */
  private static final int _validityTimeout = 
          Integer.getInteger("sasds.jdbc.fs.validityTimeout", 5);
  
  /**
   * Set on the first wrap back to the starting pool, so the next wrap ends the retries with an
   * exception.
   */
  private boolean _triedPoolReset = false;

  /** Connection pools of the resource */
  private List<JDBCConnectionPool.PoolData> _resourceList;
  /**
   * Pool used by the next getConnection; _startResourceIndex records where the current round
   * began, so a full wrap can be detected.
   */
  private int _resourceIndex = 0;
  private int _startResourceIndex;
  
  /** Connection pool currently in use */ 
  private JDBCConnectionPool.PoolData _connectionPool = null;
  /**
   * Connection last handed out, kept so handleException can test or invalidate it and
   * closeConnection can release it.
   */
  private Connection _conn = null;
  
  private final JDBCConnectionHandle _connHandle;
  
  private final Logger _log;
  private final String _resourceName;
  private String _logContext;
  
  public DS2JDBCConnectionResourceContext(
          JDBCConnectionHandle connHandle, Logger logger) {
    _resourceName = connHandle.getResourceName();
    _logContext = _resourceName;
    _connHandle = connHandle;
    if(logger != null) {
      _log = logger;
    } else {
      _log = _logger;
    }
    setConnectionPools();
  }
  
  /**
   * Reads the pool at the current index on each call, so after prepareForNextConnectionPool moves
   * the index, the next call borrows from a different pool.
   */
  public Connection getConnection() throws SQLException {
    
    this._connectionPool = this._resourceList.get(this._resourceIndex);
    _logContext = _resourceName + "(" + this._connectionPool.getServerURL() + ")";
    
    _conn = this._connectionPool.getDataSource().getConnection();
    return _conn;
    
  }

  /**
   * An IllegalStateException whose message contains Pool not open is retried once after 10 ms, and
   * any other IllegalStateException is rethrown. If both attempts fail, the fields keep their
   * previous values.
   */
  private void setConnectionPools() {


    for(int i=0, attempts = 2; i < attempts; i++) {
    
      try {
      
        _resourceList = _connHandle.getConnectionPools();
        _resourceIndex = new Random().nextInt(_resourceList.size());
        _startResourceIndex = _resourceIndex;
        
      } 
      catch(IllegalStateException icp) {
        if(icp.getMessage().contains("Pool not open")) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
            // do nothing here
          }
          continue;
        }
        throw icp;
      }
      break;
    }
  }
  
  private void logExceptions(Exception ex) {

    _log.error("Unable to execute jdbc statement for resource: " + _logContext + ". Enable debug logging to see details.", ex);
    // The chained SQLExceptions, with SQL state and error code, are written only at debug.
    if (_log.isDebugEnabled() && (ex instanceof SQLException)) {
      SQLException se = (SQLException) ex;
      while (se != null) {
        _log.debug("JDBC exception: " + _logContext + " SQLState: "
                + se.getSQLState() + " Err: " + se.getErrorCode() + " Msg: "
                + se.getLocalizedMessage());
        se = se.getNextException();
      }
    }
  }

  /**
   * A null connection, a failed isValid check and any exception from isValid all count as invalid.
   */
  private boolean isConnectionValid() {
    _log.trace("Checking connecion validity"
              + _conn);
    if(_conn == null) return false;
    boolean closed = true;
    try {
      closed = !_conn.isValid(DS2JDBCConnectionResourceContext._validityTimeout);
    } catch(Exception e) {
      _log.debug("Unable to check connection validity for " + _logContext, e);
    }
    return !closed;
  }

  /**
   * Unwraps two delegating layers to reach the pooled statement and marks it invalid. Any cast or
   * call failure returns false, so the caller falls back to the connection.
   */
  private boolean invalidateStatement(CallableStatement cs) {
    _log.trace("Invalidating statement "
              + _logContext);
    try {
      DelegatingCallableStatement dcs = (DelegatingCallableStatement)cs;
      dcs = (DelegatingCallableStatement)dcs.getDelegate();
      DSPoolableCallableStatement pcs = 
          (DSPoolableCallableStatement)dcs.getDelegate();
      pcs.invalidate();
      return true;
    } catch(Exception e) {
      _log.error("Could not invalidate statement: " + _logContext, e);
    }
    return false;
  }

  /**
   * Unwraps one delegating layer to reach the pooled connection and invalidates it; returns false
   * on any failure.
   */
  private boolean invalidateConnection() {
    _log.trace("Invalidating connection "
              + _logContext);
    try {
      DelegatingConnection dc = (DelegatingConnection)_conn;
      DSPoolableConnection dpc = (DSPoolableConnection)dc.getDelegate();
      dpc.invalidate();
      return true;
    } catch(Exception e) {
      _log.error("Could not invalidate connection: " + _logContext, e);
    }
    return false;
  }

  /**
   * Example with 3 pools starting at 1: failures move the index to 2, then 0, then back to 1,
   * which sets _triedPoolReset and reloads the pools with a new random start. Three more failures
   * wrap to that start again and throw.
   */
  private void prepareForNextConnectionPool(Exception ex) {
    
      _log.trace("DS2 Execution failed " + _logContext + ". Index: " +
              _resourceIndex + " of " + _resourceList.size());
      _resourceIndex = (_resourceIndex + 1) % _resourceList.size();
      if(_resourceIndex == _startResourceIndex && _triedPoolReset) {
        throw new RTDMException("Unable to execute DS2. All " + 
                _resourceList.size() + " pools attempted. Last error: ", ex);
      }
      if(_resourceIndex == _startResourceIndex) {
        _triedPoolReset = true;
        setConnectionPools();
      } else {
        _log.trace("DS2 Execution failed " + _logContext + ". Retrying index: " +
                _resourceIndex + " of " + _resourceList.size());        
      }
    
  }
  
  /**
   * Ends either by moving to the next pool for the caller's retry or by throwing RTDMException. A
   * connection that still passes isValid leads to invalidation and a throw with no retry. Only a
   * broken connection, or one that could not be invalidated, leads to a pool reset and a move to
   * the next pool.
   */
  public void handleException(CallableStatement cs, Exception ex) {

    logExceptions(ex);
    boolean ds2Failed = true;
    if (isConnectionValid()) {
      //If we are not closing the connection link, check the CallableStatement
      if( !_closeConnectionOnFSException &&
          cs != null && invalidateStatement(cs)) {
        // The invalidated statement is not closed here; only the connection is released.
        close(null);
        ds2Failed = false;
      } else {
        //Otherwise, check the connection
        closeStatement(cs);
        _log.trace("Invalidating connection because of exception received, " +
                "or statement could not be invalidated.", ex);
        if(invalidateConnection()) {
          ds2Failed = false;
        } else {
          _log.trace("Resetting pool because the " +
                  "connection is invalid, or could not be invalidated.");
          // Runs when the connection could not be invalidated; the execution then moves on to the
          // next pool.
          _connHandle.resetConnectionPool(this._connectionPool);
        }
      }
    } else {
      _log.trace("Resetting pool because the connection is invalid, or could not be invalidated.");
      _connHandle.resetConnectionPool(this._connectionPool);
    }
    if(ds2Failed) {
      prepareForNextConnectionPool(ex);
    } else {
      throw new RTDMException("DS2 Execution failed " + _logContext, ex);      
    }

  }

  private void logWarnings(SQLWarning warning) {

    while (warning != null) {
      _log.debug("JDBC warning: " + _logContext + " SQLState: "
                + warning.getSQLState() + " Err: " + warning.getErrorCode()
                + " Msg: " + warning.getLocalizedMessage());
      warning = warning.getNextWarning();
    }
  }

  /**
   * Each step is tried on its own and failures are only logged at debug, so a failure to read or
   * clear warnings does not stop the close attempt. Warnings are read only when trace is on.
   */
  private void closeStatement(Statement s) {
    
    _log.trace("Closing statement "
        + _logContext + s);
    if (s != null) {
      if (_log.isTraceEnabled()) {
        _log.trace("Logging warnings from statement of resource: "
                + _logContext);
        try {
          logWarnings(s.getWarnings());
        } catch (Exception e) {
          _log.debug("Could not retrieve warnings from statement of resource: "
                  + _logContext, e);
        }
      }

      _log.trace("Clearing statement warnings"
          + s);
      try {
        s.clearWarnings();
      } catch (Exception e) {
        _log.debug("Could not clear warnings from statement of resource: "
                + _logContext, e);
      }

      try {
        s.close();
      } catch (Exception e) {
        _log.debug("Could not close statement for resource: "
                + _logContext, e);
      }
    }

  }

  private void closeConnection() {

    _log.trace("Closing connection "
        + _logContext);
    if (null != _conn) {
      if (_log.isTraceEnabled()) {
        _log.trace("Logging warnings from connection of resource: "
                + _logContext);
        try {
          logWarnings(_conn.getWarnings());
        } catch (Exception e) {
          _log.debug("Could not retrieve warnings from connection of resource: "
                  + _logContext, e);
        }
      }

      _log.trace("Clearing connection warnings"
          + _conn);
      try {
        _conn.clearWarnings();
      } catch (Exception e) {
        _log.debug("Could not clear warnings from connection of resource: "
                + _logContext, e);
      }

      try {
        _conn.close();
      } catch (Exception e) {
        _log.debug("Could not close connection for resource: "
                + _logContext, e);
      } finally {
        // Cleared even when close fails, so a second close does nothing and isConnectionValid
        // reports the connection as invalid.
        _conn = null;
      }
    }

  }

  /**
   * Closes the statement before the connection; a null statement closes only the connection.
   */
  public void close(Statement s) {

    closeStatement(s);
    closeConnection();

  }
  
  
  
}
