/*
 * Builds pooled database connections for a commons-pool2 object pool, using settings supplied
 * through the inherited setters in its constructors. makeObject opens a raw connection and runs
 * the inherited initialization on it. It then wraps the connection in a DSPoolingConnection, which
 * gets its own keyed statement pool, and wraps that in a DSPoolableConnection bound to this
 * factory's pool. The pool receives the result as a DefaultPooledObject. Each wrapper keeps
 * whatever getPool() returns when it is made, so the pool should be attached before the first
 * makeObject call. The destroy, passivate and validate overrides only add trace logging before
 * they delegate to the superclass.
 */
package com.ralnoro.rtdm.implementation.resource.dbcp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import javax.management.ObjectName;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DelegatingPreparedStatement;
import org.apache.commons.dbcp2.PStmtKey;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.AbandonedConfig;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * <p/>
 * This is an additional implementation of a poolable connection factory.
 * <p/>
 * The reason that we need this class is because of some minor core behavior we wish to change in the default apache impl.  See DSPoolableCallableStatement and DSPoolableConnection for
 * those details.
 */

public class DSPoolableConnectionFactory extends PoolableConnectionFactory {

    /**
     * Every message this class writes goes out at trace level, so none of it appears unless trace
     * is enabled for this logger.
     */
    private static final Logger _logger = LogManager.getLogger(DSPoolableConnectionFactory.class);

    /**
     * The constructor overloads differ only in which optional settings they apply. Each one passes
     * the connection factory to the superclass and sets the validation query, read-only and
     * auto-commit defaults. It then adds whichever of the query timeout, init SQL, isolation level
     * and catalog appear in its parameters.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, boolean defaultReadOnly, boolean defaultAutoCommit) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
    }

    /**
     * The connectionInitSqls collection is handed to the inherited setter, and makeObject's call
     * to initializeConnection later runs those statements on each new physical connection.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, Collection connectionInitSqls, boolean defaultReadOnly, boolean defaultAutoCommit) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setConnectionInitSql(connectionInitSqls);
    }

    /**
     * The timeout value goes straight to the inherited setter without conversion or range checking
     * here.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, boolean defaultReadOnly, boolean defaultAutoCommit) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setValidationQueryTimeout(validationQueryTimeout);
    }

    /**
     * The isolation level is an int in the form of the java.sql.Connection TRANSACTION_ constants,
     * and it is stored as a default for connections this factory produces.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, boolean defaultReadOnly, boolean defaultAutoCommit, AbandonedConfig config) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, Collection connectionInitSqls, boolean defaultReadOnly, boolean defaultAutoCommit) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setValidationQueryTimeout(validationQueryTimeout);
        setConnectionInitSql(connectionInitSqls);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, Collection connectionInitSqls, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setConnectionInitSql(connectionInitSqls);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation) {
        super(connFactory, null);
        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setValidationQueryTimeout(validationQueryTimeout);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, Collection connectionInitSqls, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setValidationQueryTimeout(validationQueryTimeout);
        setConnectionInitSql(connectionInitSqls);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
    }

    /**
     * This overload and the next have the same arity and differ only in boolean versus Boolean for
     * read-only. Java picks this one for a primitive argument and the next one for a Boolean
     * object, and only the Boolean form can carry null.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, String defaultCatalog, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
        setDefaultCatalog(defaultCatalog);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, Boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, String defaultCatalog, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
        setDefaultCatalog(defaultCatalog);
    }

    /**
     * The init SQL is set before the read-only and auto-commit defaults here. Each value goes to
     * its own setter, so the order in which they are set does not change the result.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, Collection connectionInitSqls, Boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, String defaultCatalog, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setConnectionInitSql(connectionInitSqls);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
        setDefaultCatalog(defaultCatalog);
    }

    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, Boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, String defaultCatalog, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setValidationQueryTimeout(validationQueryTimeout);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
        setDefaultCatalog(defaultCatalog);
    }

    /**
     * This is the fullest overload: it applies every optional setting the class supports,
     * including timeout, init SQL, isolation and catalog.
     */
    public DSPoolableConnectionFactory(ConnectionFactory connFactory, ObjectName dataSourceJmxObjectName, String validationQuery, int validationQueryTimeout, Collection connectionInitSqls, Boolean defaultReadOnly, boolean defaultAutoCommit, int defaultTransactionIsolation, String defaultCatalog, AbandonedConfig config) {
        super(connFactory, null);

        // follow on from the super's constructor to set the attributes.
        setValidationQuery(validationQuery);
        setValidationQueryTimeout(validationQueryTimeout);
        setConnectionInitSql(connectionInitSqls);
        setDefaultReadOnly(defaultReadOnly);
        setDefaultAutoCommit(defaultAutoCommit);
        setDefaultTransactionIsolation(defaultTransactionIsolation);
        setDefaultCatalog(defaultCatalog);
    }

    /**
     * This is where we are hiding the fact that we need to supply our own Connection implementation.
     */
    @Override
    public PooledObject<PoolableConnection> makeObject() throws Exception {

        // The start time is taken before the try block so the finally block can time failed
        // creations as well as successful ones.
        long start = System.nanoTime();
        try {
            Connection conn = getConnectionFactory().createConnection();
            // A null from the factory is turned into an immediate IllegalStateException, so the
            // pool sees a clear failure rather than a null pointer raised later while wrapping.
            if (conn == null) {
                throw new IllegalStateException("Connection factory returned null from createConnection");
            }
            try {
                // At this point nothing else owns the raw connection. If initialization throws,
                // the connection is closed here before the exception goes on, so the physical
                // connection is not left open.
                initializeConnection(conn);
            } catch (Exception e) {
                try {
                    // Any exception from close is swallowed on purpose, so the caller still
                    // receives the initialization exception and not a secondary close error.
                    conn.close();
                } catch (Exception ignored) {
                    // the original initialization failure is the one reported
                }
                // Rethrowing lets the pool see the creation failure; no pooled object is produced
                // for this attempt.
                throw e;
            }
            // A fresh default-configured statement pool is built for each physical connection, so
            // cached statements belong to that one connection and are never shared across
            // connections.
            @SuppressWarnings(value = { "unchecked", "rawtypes" })
            GenericKeyedObjectPoolConfig<DelegatingPreparedStatement> stmtPoolConfig = new GenericKeyedObjectPoolConfig<DelegatingPreparedStatement>();
            // DSPoolingConnection plays two roles: it wraps the raw connection, and it is passed
            // on the next line as the factory for the keyed statement pool.
            DSPoolingConnection poolingConn = new DSPoolingConnection(conn);

            GenericKeyedObjectPool<PStmtKey, DelegatingPreparedStatement> stmtPool = new GenericKeyedObjectPool<PStmtKey, DelegatingPreparedStatement>(poolingConn, stmtPoolConfig);
            // The statement pool cannot exist before its factory, so poolingConn is created first
            // and the finished pool is then set back onto it.
            poolingConn.setStatementPool(stmtPool);

            // The wrapper is given this factory's pool, so its invalidate method calls
            // invalidateObject on that same pool.
            DSPoolableConnection poolableConnection = new DSPoolableConnection(poolingConn, getPool());
            // DefaultPooledObject holds the pool's bookkeeping for this connection, and that
            // wrapper is what the destroy, passivate and validate overrides later receive.
            return new DefaultPooledObject<PoolableConnection>(poolableConnection);
        }
        finally {
            // The end time is taken in finally, so it is measured whether creation succeeds or
            // throws. For example, a start of 1,000,000 and an end of 3,500,000 logs 2500000
            // nanos.
            long end = System.nanoTime();
            if (_logger.isTraceEnabled()) {
                _logger.trace("Created Connection completed in :" + (end - start) + " nanos.");
            }
        }
    }

    @Override
    public void destroyObject(PooledObject<PoolableConnection> obj) throws Exception {
        // The trace message is built before the call, and the superclass then closes the
        // underlying connection for good.
        _logger.trace("destroying object " + obj);
        super.destroyObject(obj);
    }

    @Override
    public void passivateObject(PooledObject<PoolableConnection> obj) throws Exception {
        // Passivation runs when a connection is returned to the pool; this override adds only the
        // trace line and keeps the superclass behaviour unchanged.
        _logger.trace("passivating object " + obj);
        super.passivateObject(obj);
    }

    @Override
    public void validateConnection(PoolableConnection conn) throws SQLException {
        // The superclass throws SQLException when the connection fails validation, and that
        // exception propagates unchanged to whoever called this method.
        _logger.trace("validating connection " + conn);
        super.validateConnection(conn);
    }

    @Override
    public boolean validateObject(PooledObject<PoolableConnection> obj) {
        // Unlike validateConnection, this method reports failure as a false return value, which
        // the pool uses to decide whether to discard the connection.
        _logger.trace("validating object " + obj);
        return super.validateObject(obj);
    }
}
