package com.ralnoro.rtdm.implementation.resource.dbcp;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.pool2.ObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a special implementation of a poolable connection that allows an object to be invalidated and removed from the connection pool. We create a subclass in order to generate debug info such that when connections are closed a message is displayed, this aids in debug of connection pool leaks.
 *
 */
public class DSPoolableConnection extends PoolableConnection {

    /**
     * The logger is named after the factory class, so these trace messages appear under the
     * factory's log category.
     */
    private static final Logger _logger = LogManager.getLogger(DSPoolableConnectionFactory.class);

    private final ObjectPool _pool;

    public DSPoolableConnection(Connection conn, ObjectPool pool) {
        // Passes null for the JMX name, so this connection is not registered as a JMX bean.
        super(conn, pool, null);
        _pool = pool;
    }

    /**
     * this connection must be invalidated
     */
    public void invalidate() throws Exception {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Invalidating this connection " + this.toString());
        }
        // Removes this connection from the pool and destroys it, where close would have returned
        // it for reuse.
        _pool.invalidateObject(this);
    }

    /**
     * Close hands the connection back to the pool; the trace line lets leak hunting match each
     * checkout to its return.
     */
    public synchronized void close() throws SQLException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Closing this connection " + this.toString());
        }
        super.close();
    }

    /**
     * Closes the physical connection underneath, unlike close, which only returns it to the pool.
     */
    public void reallyClose() throws SQLException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Really closing this connection " + this.toString());
        }
        super.reallyClose();
    }

    public boolean isClosed() throws SQLException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("checking that this connection is closed " + this.toString());
        }
        return super.isClosed();
    }

    /**
     * The timeout is passed through unchanged, in seconds as defined by JDBC.
     */
    public boolean isValid(int timeout) throws SQLException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("checking that this connection is valid " + this.toString());
        }
        return super.isValid(timeout);
    }

}
