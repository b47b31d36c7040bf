/*
 * Keeps one pooled JDBC data source for each server URL of a connection resource; the resource's
 * server URL field may list several URLs separated by spaces. The constructor queues every URL
 * with a validator that runs once synchronously, then repeatedly on a background thread with a
 * 30-second pause. On each pass it builds a commons-dbcp2 pool for each queued URL, proves it with
 * a validated connection, warms it to its minimum idle size and publishes it in the shared pool
 * list, while URLs that fail stay queued. Callers read that list through getConnectionPools and
 * report a broken pool through resetConnectionPool, which puts its URL back in the queue; refresh
 * commands or resetPool drop every pool and restart validation. Connection attempts run on
 * executor threads under the resource's connection timeout, and the pool list is never edited in
 * place: writers copy it and assign a new one.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionDetailsType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionTarget;
import com.ralnoro.analytics.ph.common.jaxb.PoolingControlsType;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.rtdm.implementation.CacheCommand;
import com.ralnoro.rtdm.implementation.CacheCommandReceiver;
import com.ralnoro.rtdm.implementation.resource.dbcp.DSPoolableConnectionFactory;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The target type is fixed at construction from the server URL text, and refresh commands are
 * matched against it or against the resource name.
 */
public class JDBCConnectionPool extends CacheCommandReceiver<JDBCConnectionPool.RefreshJDBCConnectionsCmd>
{
    private static final Logger _logger = LogManager.getLogger(JDBCConnectionPool.class);
    /**
     * Resource definition; its name, details and connection timeout are read again each time a
     * pool is built.
     */
    private final JDBCConnectionResource _metadata;
    /**
     * FED_SERVER_CONNECTION when the URL text contains jdbc:sastkts in any letter case, otherwise
     * GENERAL_IO_CONNECTION.
     */
    private final JDBCConnectionTarget _type;
    private final List<String> _server_URL_list;
    /**
     * Shared by the validator loop, every timed connection attempt the validator makes,
     * late-connection closers and closers for reset pools; shut down only by release().
     */
    private final ExecutorService _executor = Executors.newCachedThreadPool();
    /**
     * Replaced by resetPool; resetConnectionPool queues its work on whichever validator is
     * current.
     */
    private JDBCConnectionValidator _conn_validator;
    /**
     * Holds only pools whose URL passed validation. Every change builds a new list and assigns it,
     * so a list already handed out by getConnectionPools is not altered by this class afterward;
     * null after release().
     */
    private List<PoolData> _list_of_pools;
    /**
     * Serialises the writers that copy and replace _list_of_pools; readers take the field without
     * it.
     */
    private final ReentrantLock _list_of_pools_lock = new ReentrantLock();

    /**
     * Compared with the byte value of a configured whenExhaustedAction in tunePools; any other
     * value leaves the pool's exhaustion settings unchanged.
     */
    private static final int WHEN_EXHAUSTED_BLOCK = 0;
    private static final int WHEN_EXHAUSTED_FAIL = 1;
    private static final int WHEN_EXHAUSTED_GROW = 2;

    public JDBCConnectionResource getMetadata()
    {
        return _metadata;
    }

    /**
     * Pairs one commons-pool object pool with the dbcp2 data source over it for a single server
     * URL, and records when the pair was made and the highest active count seen.
     */
    public static class PoolData
    {
        /**
         * Epoch milliseconds taken when the PoolData is built.
         */
        private final long _createTime = System.currentTimeMillis();
        private final GenericObjectPool _connection_pool;
        private final DataSource _data_source;
        private final String _server_URL;
        private final JDBCConnectionTarget _type;
        /**
         * High-water mark of active connections, raised only by the wrappers from getDataSource
         * after each getConnection call.
         */
        private long _mostActive = 0;

        private PoolData(GenericObjectPool connectionPool, DataSource dataSource, String serverURL)
        {
            _connection_pool = connectionPool;
            _data_source = dataSource;
            _server_URL = serverURL;
            // Same URL test as the outer constructor, applied to this single URL.
            if (_server_URL.toLowerCase().contains("jdbc:sastkts"))
            {
                _type = JDBCConnectionTarget.FED_SERVER_CONNECTION;
            }
            else
            {
                _type = JDBCConnectionTarget.GENERAL_IO_CONNECTION;
            }
        }

        /**
         * Builds a fresh delegating wrapper on each call; all wrappers share this PoolData and its
         * _mostActive.
         */
        public DataSource getDataSource()
        {
            return new DataSource()
            {
                final DataSource _delegate = _data_source;

                @Override
                public PrintWriter getLogWriter() throws SQLException
                {
                    return _delegate.getLogWriter();
                }

                @Override
                public <T> T unwrap(Class<T> iface) throws SQLException
                {
                    return _delegate.unwrap(iface);
                }

                @Override
                public void setLogWriter(PrintWriter out) throws SQLException
                {
                    _delegate.setLogWriter(out);
                }

                @Override
                public boolean isWrapperFor(Class<?> iface) throws SQLException
                {
                    return _delegate.isWrapperFor(iface);
                }

                @Override
                public void setLoginTimeout(int seconds) throws SQLException
                {
                    _delegate.setLoginTimeout(seconds);
                }

                @Override
                public Connection getConnection() throws SQLException
                {
                    try
                    {
                        return _delegate.getConnection();
                    }
                    finally
                    {
                        // Runs in finally, so the high-water mark is updated even when the borrow
                        // throws; the count read is the pool's active total right after this
                        // borrow, which may include other threads' borrows.
                        long active = _connection_pool.getNumActive();
                        if (active > _mostActive)
                        {
                            _mostActive = active;
                        }
                    }
                }

                @Override
                public Connection getConnection(String username, String password) throws SQLException
                {
                    try
                    {
                        return _delegate.getConnection(username, password);
                    }
                    finally
                    {
                        // Same high-water update as the no-argument getConnection.
                        long active = _connection_pool.getNumActive();
                        if (active > _mostActive)
                        {
                            _mostActive = active;
                        }
                    }
                }

                @Override
                public int getLoginTimeout() throws SQLException
                {
                    return _delegate.getLoginTimeout();
                }

                @Override
                public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
                {
                    // Does not delegate: returns the java.util.logging global logger, so it does
                    // not throw.
                    return java.util.logging.Logger.getLogger("global");
                }

            };
        }

        public String getServerURL()
        {
            return _server_URL;
        }

        public GenericObjectPool getConnectionPool()
        {
            return _connection_pool;
        }

        public long getCreateTime()
        {
            return _createTime;
        }

        /**
         * Stays 0 until a connection has been borrowed through a wrapper from getDataSource.
         */
        public long getMostActive()
        {
            return _mostActive;
        }
    }

    /**
     * Refresh request naming either one resource or a target type; _executeCommand decides whether
     * this pool is addressed.
     */
    public static class RefreshJDBCConnectionsCmd extends CacheCommand
    {
        private static final long serialVersionUID = 1L;
        private final RefreshJDBCConnections _metadata;

        /**
         * oldCmd is passed straight to CacheCommand.
         */
        public RefreshJDBCConnectionsCmd(RefreshJDBCConnectionsCmd oldCmd, RefreshJDBCConnections metadata)
        {
            super(oldCmd);
            // A command with neither a name nor a type is rejected as it is made, so the caller
            // posting it learns of it.
            if (!metadata.isSetConnectionResourceName() && !metadata.isSetType())
            {
                throw new RTDMException("Either connectionResourceName or type must be specified for Refresh JDBC Connections command.");
            }
            _metadata = metadata;
        }

        /** Its target type (null when it names a resource alone): the cache keeps one command per type. */
        @Override
        public Object getKey()
        {
            return _metadata.getType();
        }

        public RefreshJDBCConnections getMetadata()
        {
            return _metadata;
        }
    }

    /**
     * Fails with RDMAssertionException for JNDI metadata or for metadata without details, and with
     * RTDMException when the driver class cannot be loaded or the first validation pass throws. It
     * succeeds even if no URL is reachable; the pool list is then empty and getConnectionPools
     * throws until a background pass publishes a pool.
     */
    public JDBCConnectionPool(JDBCConnectionResource metadata) throws RTDMException
    {
        _metadata = metadata;
        if (_metadata.isSetJNDI())
        {
            throw new RDMAssertionException("Unsupported JDBC Connection metadata type 'JNDI'");
        }
        JDBCConnectionDetailsType detailsMeta;
        if (_metadata.isSetDetails())
        {
            detailsMeta = metadata.getDetails();
            try
            {
                // Loading the driver class here makes a missing driver fail construction instead
                // of every later connection attempt.
                Class.forName(detailsMeta.getDriverClassName());
            }
            catch (ClassNotFoundException e)
            {
                throw new RTDMException(e);
            }
            if (detailsMeta.getServerURL().toLowerCase().contains("jdbc:sastkts"))
            {
                _type = JDBCConnectionTarget.FED_SERVER_CONNECTION;
            }
            else
            {
                _type = JDBCConnectionTarget.GENERAL_IO_CONNECTION;
            }
        }
        else
        {
            throw new RDMAssertionException("Unrecognized JDBC Connection metadata type");
        }
        _server_URL_list = new ArrayList<>();
        // Only spaces split URLs; tabs or commas stay inside a token.
        StringTokenizer st = new StringTokenizer(detailsMeta.getServerURL(), " ");
        while (st.hasMoreTokens())
        {
            _server_URL_list.add(st.nextToken());
        }
        _list_of_pools = new ArrayList<>();
        // Every URL starts out queued as not yet validated.
        _conn_validator = new JDBCConnectionValidator(_server_URL_list);
        // Validate all URLs once synchronously, then keep retrying the invalid ones in the background.
        Future<Integer> result = _executor.submit((Callable<Integer>) _conn_validator);
        try
        {
            // Blocks until the first pass over all URLs ends; each URL can use up to the
            // connection timeout per attempt, so construction time grows with the number of URLs
            // and warm-up attempts.
            result.get();
        }
        catch (InterruptedException e)
        {
            throw new RTDMException(e);
        }
        catch (ExecutionException e)
        {
            throw new RTDMException(e.getCause());
        }
        finally
        {
            // Runs even when the first pass throws, starting the retry loop on the same validator
            // and queue.
            _executor.submit((Runnable) _conn_validator);
        }
    }

    /**
     * Drops every pool and revalidates from scratch but, unlike the constructor, does not wait:
     * getConnectionPools throws until the new background loop republishes a pool. The old
     * validator stops at its next check of its flag.
     */
    public void resetPool() throws RTDMException
    {
        if (null != _conn_validator)
        {
            _conn_validator.shutdown();
            _conn_validator = null;
        }
        // The field is swapped before the old pools are closed, so new readers see an empty list
        // rather than pools being closed.
        List<PoolData> old_list_of_pools = _list_of_pools;
        _list_of_pools = new ArrayList<>();
        release(old_list_of_pools);
        _conn_validator = new JDBCConnectionValidator(_server_URL_list);
        _executor.execute(_conn_validator);
    }

    /**
     * A command that names a resource applies only to the pool with that name, whatever its type;
     * only a command without a name is matched against this pool's type.
     */
    @Override
    protected void _executeCommand(RefreshJDBCConnectionsCmd command)
    {
        RefreshJDBCConnections cmdMetadata = command.getMetadata();
        if (cmdMetadata.isSetConnectionResourceName())
        {
            if (getName().equals(cmdMetadata.getConnectionResourceName()))
            {
                _logger.debug("Resetting JDBCConnectionPool for resource \"" + getName() + "\".");
                resetPool();
            }
        }
        else if (cmdMetadata.getType() == _type)
        {
            _logger.debug("Resetting JDBCConnectionPool for resource \"" + getName() + "\".");
            resetPool();
        }

    }

    public String getName()
    {
        return _metadata.getName();
    }

    public JDBCConnectionTarget getType()
    {
        return _type;
    }

    /**
     * Called with a pool a caller found broken. The unlocked contains check skips the lock for
     * pools already removed; it is repeated under the lock because another thread may remove the
     * same pool in between, so only one caller goes on to close it.
     */
    public void resetConnectionPool(PoolData oldConnectionPool) throws RTDMException
    {
        boolean found = false;
        if (_list_of_pools.contains(oldConnectionPool))
        {
            _list_of_pools_lock.lock();
            try
            {
                if (_list_of_pools.contains(oldConnectionPool))
                {
                    _logger.debug("Starting reset of Connection Pool for Resource " + _metadata.getName() + " Server URL "
                                  + oldConnectionPool._server_URL);
                    // Copies before removing, so lists already returned by getConnectionPools keep
                    // their entries.
                    _list_of_pools = new ArrayList<>(_list_of_pools);
                    _list_of_pools.remove(oldConnectionPool);
                    found = true;
                }
            }
            finally
            {
                _list_of_pools_lock.unlock();
            }
        }
        if (found)
        {
            // Closing happens on the executor, off the caller's thread; the closer also queues the
            // URL on the current validator so the retry loop rebuilds its pool.
            _executor.execute(_conn_validator.new InvalidPoolCloser(oldConnectionPool));
            _logger.info("Finished reset of Connection Pool for Resource " + _metadata.getName() + " Server URL "
                         + oldConnectionPool._server_URL);
        }
    }

    /**
     * Throws RTDMException after release() or while no URL has passed validation, so a non-empty
     * list is the only normal result. The list is the live field value, but this class never edits
     * it in place.
     */
    public List<PoolData> getConnectionPools()
    {
        if (null == _list_of_pools || _list_of_pools.size() == 0)
        {
            throw new RTDMException("JDBC Connection Pool for Resource " + _metadata.getName()
                                    + " is not initialized and cannot be used.");
        }
        return _list_of_pools;
    }

    /**
     * Final shutdown: sets the validator's stop flag, stops the executor accepting new work,
     * closes the pools and nulls the list, so later getConnectionPools calls throw.
     */
    public void release()
    {
        _logger.debug("JDBC Connection Pool for Resource " + _metadata.getName() + " shutting down.");
        _conn_validator.shutdown();
        _executor.shutdown();
        release(_list_of_pools);
        _list_of_pools = null;
        _logger.info("JDBCConnectionPool for Resource " + _metadata.getName() + " shutdown complete.");
    }

    /**
     * A null list is ignored; pools are closed in list order, and an exception is logged at debug
     * level rather than thrown.
     */
    private static void release(List<PoolData> poolData)
    {
        if (null == poolData)
        {
            return;
        }
        try
        {
            for (PoolData conn_pool : poolData)
            {
                _logger.debug("Starting to close pool for Server URL " + conn_pool._server_URL);
                conn_pool._connection_pool.close();
                _logger.info("Finished closing pool " + conn_pool._server_URL);
            }
        }
        catch (Exception e)
        {
            _logger.debug("Exception closing poolData. Continuing", e);
        }
    }

    /**
     * Builds, but does not validate, a pool for one URL: raw connections come from a
     * driver-manager factory that runs each attempt on its own thread under the resource's
     * connection timeout, and the pool is tuned from the details' pooling controls before the data
     * source is put over it. A password decoding failure surfaces here as RTDMException.
     */
    private static PoolData createConnectionPool(JDBCConnectionResource metadata, JDBCConnectionTarget type, String serverURL)
    {
        JDBCConnectionDetailsType detailsMeta = metadata.getDetails();
        GenericKeyedObjectPoolConfig stmtPoolCfg = new GenericKeyedObjectPoolConfig();
        ConnectionFactory connectionFactory = new ThreadedDriverManagerConnectionFactory(serverURL, getDriverManagerConnectionProperties(detailsMeta.getUser(),
                detailsMeta.getPassword(),
                detailsMeta.getConOpts()),
                metadata.getName(),
                metadata.getConnectionTimeoutInMilliseconds());
        GenericObjectPool connectionPool = new GenericObjectPool(new DSPoolableConnectionFactory(connectionFactory, null, "Select 1", false, true));

        tunePools(connectionPool, stmtPoolCfg, detailsMeta);
        _logger.trace("Creating connection pool for " + serverURL);
        PoolingDataSource pds = new PoolingDataSource(connectionPool);

        // Lets code holding a pooled connection reach the driver's own connection object through
        // dbcp2's delegate accessors.
        pds.setAccessToUnderlyingConnectionAllowed(true);

        return new PoolData(connectionPool, pds, serverURL);
    }

    /**
     * Runs each DriverManager connection attempt on this factory's own cached thread pool, so a
     * hanging driver call is abandoned after the timeout; a failed, timed-out or interrupted
     * attempt yields null instead of an exception.
     */
    private static class ThreadedDriverManagerConnectionFactory extends DriverManagerConnectionFactory
    {
        private final ExecutorService _executor = Executors.newCachedThreadPool();
        private final String _resourceName;
        private final long __connectionCreateTimeoutInMilliseconds;

        ThreadedDriverManagerConnectionFactory(String connectURI, Properties props, String resourceName, long _connectionCreateTimeoutInMilliseconds)
        {
            super(connectURI, props);
            _resourceName = resourceName;
            __connectionCreateTimeoutInMilliseconds = _connectionCreateTimeoutInMilliseconds;
        }

        @Override
        public Connection createConnection() throws SQLException
        {
            return createConnectionOnThread(_executor, new ConnectionCreator(), _resourceName, __connectionCreateTimeoutInMilliseconds);
        }

        /**
         * Calls the superclass method through the qualified super; calling createConnection() here
         * would re-enter the threaded override instead of opening a connection.
         */
        private class ConnectionCreator implements Callable<Connection>
        {
            @Override
            public Connection call() throws SQLException
            {
                return ThreadedDriverManagerConnectionFactory.super.createConnection();
            }
        }
    }

    /**
     * The password goes through RDMCipher.decrypt before use, and a decoding failure becomes
     * RTDMException. A null user or decrypted password is left out, and connection options are
     * stored under the constring key.
     */
    public static Properties getDriverManagerConnectionProperties(String user, String password, String connectionOptions)
    {
        try
        {
            password = RDMCipher.decrypt(password);
        }
        catch (SasPasswordEncodingException e)
        {
            throw new RTDMException(e);
        }
        Properties props = new Properties();
        if (user != null) props.put("user", user);
        if (password != null) props.put("password", password);
        if (connectionOptions != null)
        {
            props.put("constring", connectionOptions);
        }
        return props;
    }

    /**
     * Copies each control that is set in the connection-pool controls onto cPool, and each one set
     * in the statement-pool controls onto sPool; unset controls keep the library defaults. Order
     * matters because later lines win: the whenExhaustedAction blocks come after maxActive and
     * maxWait, so they can override both.
     */
    private static void tunePools(GenericObjectPool cPool,
                                  GenericKeyedObjectPoolConfig sPool,
                                  JDBCConnectionDetailsType md)
    {
        PoolingControlsType rcp = null;
        PoolingControlsType rsp = null;

        if (md.isSetConnectionPoolControls())
        {
            rcp = md.getConnectionPoolControls();
        }

        if (md.isSetStatementPoolControls())
        {
            rsp = md.getStatementPoolControls();
        }

        if (rcp != null)
        {
            if (rcp.isSetLifo())
            {
                cPool.setLifo(rcp.isLifo());
            }
        }
        if (rsp != null)
        {
            if (rsp.isSetLifo())
            {
                sPool.setLifo(rsp.isLifo());
            }
        }
        // maxActive is applied as the commons-pool2 maxTotal.
        if (rcp != null) { if (rcp.isSetMaxActive()) { cPool.setMaxTotal(rcp.getMaxActive()); } }
        if (rsp != null) { if (rsp.isSetMaxActive()) { sPool.setMaxTotal(rsp.getMaxActive()); } }
        if (rcp != null) { if (rcp.isSetMaxIdle()) { cPool.setMaxIdle(rcp.getMaxIdle()); } }
        if (rsp != null) { if (rsp.isSetMaxIdle()) { sPool.setMaxIdlePerKey(rsp.getMaxIdle()); } }

        if (rcp != null) { if (rcp.isSetMaxWait()) { cPool.setMaxWaitMillis(rcp.getMaxWait()); } }
        if (rsp != null) { if (rsp.isSetMaxWait()) { sPool.setMaxWaitMillis(rsp.getMaxWait()); } }

        if (rsp != null)
        {
            // Comes after the maxActive line, so when both are set the statement pool keeps
            // maxTotal.
            if (rsp.isSetMaxTotal()) { sPool.setMaxTotal(rsp.getMaxTotal()); }
        }

        if (rcp != null) { if (rcp.isSetMinEvictableIdleTimeMillis()) { cPool.setMinEvictableIdleTimeMillis(rcp.getMinEvictableIdleTimeMillis()); } }
        if (rsp != null) { if (rsp.isSetMinEvictableIdleTimeMillis()) { sPool.setMinEvictableIdleTimeMillis(rsp.getMinEvictableIdleTimeMillis()); } }
        if (rcp != null) { if (rcp.isSetMinIdle()) { cPool.setMinIdle(rcp.getMinIdle()); } }
        if (rsp != null) { if (rsp.isSetMinIdle()) { sPool.setMinIdlePerKey(rsp.getMinIdle()); } }
        if (rcp != null) { if (rcp.isSetNumTestsPerEvictionRun()) { cPool.setNumTestsPerEvictionRun(rcp.getNumTestsPerEvictionRun()); } }
        if (rsp != null) { if (rsp.isSetNumTestsPerEvictionRun()) { sPool.setNumTestsPerEvictionRun(rsp.getNumTestsPerEvictionRun()); } }
        if (rcp != null) { if (rcp.isSetTestOnBorrow()) { cPool.setTestOnBorrow(rcp.isTestOnBorrow()); } }
        if (rsp != null) { if (rsp.isSetTestOnBorrow()) { sPool.setTestOnBorrow(rsp.isTestOnBorrow()); } }
        if (rcp != null) { if (rcp.isSetTestOnReturn()) { cPool.setTestOnReturn(rcp.isTestOnReturn()); } }
        if (rsp != null) { if (rsp.isSetTestOnReturn()) { sPool.setTestOnReturn(rsp.isTestOnReturn()); } }
        if (rcp != null) { if (rcp.isSetTestWhileIdle()) { cPool.setTestWhileIdle(rcp.isTestWhileIdle()); } }
        if (rsp != null) { if (rsp.isSetTestWhileIdle()) { sPool.setTestWhileIdle(rsp.isTestWhileIdle()); } }
        if (rcp != null) { if (rcp.isSetTimeBetweenEvictionRunsMillis()) { cPool.setTimeBetweenEvictionRunsMillis(rcp.getTimeBetweenEvictionRunsMillis()); } }
        if (rsp != null) { if (rsp.isSetTimeBetweenEvictionRunsMillis()) { sPool.setTimeBetweenEvictionRunsMillis(rsp.getTimeBetweenEvictionRunsMillis()); } }
        if (rcp != null)
        {
            if (rcp.isSetWhenExhaustedAction())
            {
                // Example: an action with byte value 2 skips the blocking settings and sets
                // maxTotal to -1, which commons-pool2 treats as no limit, replacing any maxActive
                // applied above.
                int action = rcp.getWhenExhaustedAction().byteValue();
                switch (action)
                {
                    case WHEN_EXHAUSTED_BLOCK:
                        cPool.setBlockWhenExhausted(true);
                        // The blocking case also takes the configured maxWait as its wait limit.
                        cPool.setMaxWaitMillis(rcp.getMaxWait());
                        break;
                    case WHEN_EXHAUSTED_FAIL:
                        cPool.setBlockWhenExhausted(false);
                        break;
                    case WHEN_EXHAUSTED_GROW:
                        cPool.setMaxTotal(-1);
                        break;
                }
            }
        }
        if (rsp != null)
        {
            if (rsp.isSetWhenExhaustedAction())
            {
                int action = rsp.getWhenExhaustedAction().byteValue();
                switch (action)
                {
                    case WHEN_EXHAUSTED_BLOCK:
                        sPool.setBlockWhenExhausted(true);
                        sPool.setMaxWaitMillis(rsp.getMaxWait());
                        break;
                    case WHEN_EXHAUSTED_FAIL:
                        sPool.setBlockWhenExhausted(false);
                        break;
                    case WHEN_EXHAUSTED_GROW:
                        sPool.setMaxTotal(-1);
                        break;
                }
            }
        }

        // Only the connection pool receives a soft minimum evictable idle time.
        if (rcp != null)
        {
            if (rcp.isSetSoftMinEvictableIdleTimeMillis())
            {
                cPool.setSoftMinEvictableIdleTimeMillis(rcp.getSoftMinEvictableIdleTimeMillis());
            }
        }
    }

    /**
     * Borrows one connection through a PoolData's counting data source; with validation on, it
     * also proves the connection works and throws if it does not.
     */
    private static class JDBCConnectionCreator implements Callable<Connection>
    {
        private final PoolData _poolData;
        private final boolean _validate;

        JDBCConnectionCreator(PoolData poolData, boolean validate)
        {
            _poolData = poolData;
            _validate = validate;
        }

        private void validateConnectionWithSelectOne(Connection connection) throws SQLException
        {
            try (Statement stm = connection.createStatement())
            {
                stm.execute("Select 1");
            }
        }

        @Override
        public Connection call() throws SQLException
        {
            Connection conn = null;
            try
            {
                // Goes through getDataSource so the borrow counts toward PoolData's high-water
                // mark.
                conn = _poolData.getDataSource().getConnection();
                // Only the validated path rejects a null connection.
                if (_validate)
                {
                    if (conn == null)
                    {
                        throw new SQLException("Connection failed to validate.");
                    }
                    // URLs starting with jdbc:teradata or jdbc:netezza, in any letter case, are
                    // checked by running Select 1; every other URL uses Connection.isValid with a
                    // 5-second limit.
                    if (_poolData.getServerURL().toLowerCase().startsWith("jdbc:teradata"))
                    {
                        validateConnectionWithSelectOne(conn);
                    }
                    else if (_poolData.getServerURL().toLowerCase().startsWith("jdbc:netezza"))
                    {
                            validateConnectionWithSelectOne(conn);
                    }
                    else if (!conn.isValid(5))
                    {
                        throw new SQLException("Connection failed to validate.");
                    }
                }
                return conn;
            }
            catch (SQLException e)
            {
                // Any SQL failure, including a failed validation, closes the borrowed connection
                // so it is not left checked out, then rethrows.
                _logger.error("Could not access JDBC connection: " + _poolData.getServerURL(), e);
                if (conn != null)
                {
                    try
                    {
                        conn.close();
                    }
                    catch (SQLException e1)
                    {
                        _logger.debug("Exception when closing connection. Continuing", e1);
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Returns null instead of throwing when creation fails, times out or is interrupted; callers
     * take null as "server unreachable". On timeout the submitted task is left to finish, and any
     * connection it returns later is closed.
     */
    private static Connection createConnectionOnThread(ExecutorService executor, Callable<Connection> connectionCreator, String resourceName, long connectionCreateTimeoutInMilliseconds)
    {
        Future<Connection> futureData = executor.submit(connectionCreator);
        try
        {
            // Waits at most the given milliseconds; with a zero timeout, get times out at once
            // unless the task has already finished.
            return futureData.get(connectionCreateTimeoutInMilliseconds, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // Interruption and task failure are only logged at debug level; the null return is the
            // only signal to the caller.
            _logger.debug("Exception occurred while attempting to establish connection for Resource " + resourceName, e);
        }
        catch (ExecutionException e)
        {
            _logger.debug("Exception occurred while attempting to establish connection for Resource " + resourceName, e);
        }
        catch (TimeoutException e)
        {
            _logger.debug("Timeout occurred after " + connectionCreateTimeoutInMilliseconds +
                    " milliseconds while attempting to establish connection for Resource " + resourceName, e);
            closeLateConnection(executor, futureData);
        }
        return null;
    }

    /**
     * Schedules a task that waits without limit for the abandoned attempt and closes whatever
     * connection it yields; if the executor refuses the task, as a shut-down executor does, the
     * attempt is cancelled with interruption instead.
     */
    static void closeLateConnection(ExecutorService executor, final Future<Connection> futureData)
    {
        try
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Connection late = futureData.get();
                        if (late != null)
                        {
                            late.close();
                        }
                    }
                    catch (Exception e)
                    {
                        _logger.debug("Exception closing late connection. Continuing", e);
                    }
                }
            });
        }
        catch (RejectedExecutionException e)
        {
            futureData.cancel(true);
        }
    }

    /**
     * Retries URLs that have no published pool. The same object serves as a Callable for a single
     * pass and as a Runnable that repeats passes until shut down; both uses share its queue and
     * flag, and InvalidPoolCloser adds to the queue.
     */
    private class JDBCConnectionValidator implements Runnable, Callable<Integer>
    {
        /**
         * Pause between background passes: 30 seconds.
         */
        private final int _retryIntervalInMilliseconds = 30000;
        /**
         * URLs waiting for a working pool; a concurrent queue because InvalidPoolCloser adds to it
         * from executor threads while a pass may be draining it.
         */
        private final ConcurrentLinkedQueue<String> _invalid_connections = new ConcurrentLinkedQueue<>();
        /**
         * Checked only before each pass, so a shutdown takes effect after the current pass and its
         * sleep.
         */
        private boolean _shut_down = false;

        public JDBCConnectionValidator(List<String> invalidURLList)
        {
            for (String serverURL : invalidURLList)
            {
                _invalid_connections.add(serverURL);
            }
        }

        @Override
        public void run()
        {
            // An interrupt during the sleep sets the flag and ends the loop at once; shutdown()
            // alone waits for the sleep to finish.
            while (!_shut_down)
            {
                call();
                try
                {
                    Thread.sleep(_retryIntervalInMilliseconds);
                }
                catch (InterruptedException e)
                {
                    _logger.debug("JDBCConnectionValidator interrupted.", e);
                    _shut_down = true;
                }
            }
            _logger.info("JDBCConnectionValidator shutdown complete.");
        }

        /**
         * Drains the queue one URL at a time: each URL gets a fresh pool, which is published only
         * if a validated connection can be borrowed and is closed otherwise. Failures are held
         * aside and queued again only after the drain, so a dead URL is tried once per pass rather
         * than in an endless loop. Returns 0 whenever it completes.
         */
        @Override
        public Integer call()
        {
            String currentURL;
            List<String> still_invalid = new ArrayList<>();
            List<Connection> createdConnections;

            while (!_invalid_connections.isEmpty())
            {
                currentURL = _invalid_connections.remove();
                _logger.trace("Checking Resource " + _metadata.getName() + " Server URL " + currentURL);
                // A pool is built per attempt, so a URL that keeps failing gets a new pool, closed
                // again, on every pass.
                PoolData poolData = createConnectionPool(_metadata, JDBCConnectionPool.this._type, currentURL);
                JDBCConnectionCreator validatedConnCreator = new JDBCConnectionCreator(poolData, true);
                // Timed by the resource's connection timeout, on top of the same timeout applied
                // inside the pool's own connection factory.
                Connection conn = createConnectionOnThread(_executor, validatedConnCreator, _metadata.getName(), _metadata.getConnectionTimeoutInMilliseconds());
                if (null == conn)
                {
                    _logger.info("Resource " + _metadata.getName() + " Server URL " + currentURL + " is out of service");
                    still_invalid.add(currentURL);
                    // Nulling the URL marks the failure for the check below.
                    currentURL = null;
                    try
                    {
                        poolData._connection_pool.close();
                    }
                    catch (Exception e1)
                    {
                        _logger.debug("Closing connection pool in pool data. Still invalid.", e1);
                    }
                }
                if (currentURL != null)
                {
                    createdConnections = new ArrayList<>();
                    createdConnections.add(conn);
                    try
                    {
                        JDBCConnectionCreator unvalidatedConnCreator = new JDBCConnectionCreator(poolData, false);
                        // Warm-up: with minIdle 4 the loop runs for i = 1, 2 and 3, so four
                        // connections are borrowed counting the validated one; with minIdle 0 or 1
                        // it does nothing. It stops at the first attempt that returns null.
                        for (int i = 1; i < poolData._connection_pool.getMinIdle(); i++)
                        {
                            conn = createConnectionOnThread(_executor, unvalidatedConnCreator, _metadata.getName(), _metadata.getConnectionTimeoutInMilliseconds());
                            if (null != conn)
                            {
                                createdConnections.add(conn);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    finally
                    {
                        // Closing each borrowed connection in finally hands it back to the pool as
                        // idle rather than leaving it checked out, even if a warm-up attempt
                        // throws.
                        for (Connection currentConnection : createdConnections)
                        {
                            try
                            {
                                currentConnection.close();
                            }
                            catch (SQLException e)
                            {
                                _logger.debug("Closing current connection in pool data. Still invalid.", e);
                            }
                        }
                    }
                    // Copy-on-write publish under the writers' lock, matching resetConnectionPool,
                    // so readers holding an older list do not see it change.
                    _list_of_pools_lock.lock();
                    try
                    {
                        List<PoolData> updated = new ArrayList<>(_list_of_pools);
                        updated.add(poolData);
                        _list_of_pools = updated;
                    }
                    finally
                    {
                        _list_of_pools_lock.unlock();
                    }
                    if (_logger.isInfoEnabled())
                    {
                        // Connection options are added to the message only when they are set.
                        if (_metadata.getDetails().getConOpts() == null)
                        {
                            _logger.info("Resource " + _metadata.getName() + " Server URL " + currentURL + " is in service");
                        }
                        else
                        {
                            _logger.info("Resource " + _metadata.getName() + " Server URL " + currentURL + " " +
                                    _metadata.getDetails().getConOpts() + " is in service");
                        }
                    }
                }
            }
            // Requeued only after the drain loop has ended.
            for (String server_url : still_invalid)
            {
                _invalid_connections.add(server_url);
            }
            return 0;
        }

        /**
         * Only sets the flag and does not interrupt a running pass; run shows when the loop
         * actually stops.
         */
        public void shutdown()
        {
            _logger.info("JDBCConnectionValidator shutdown flag set.");
            _shut_down = true;
        }

        /**
         * Runs on the executor for a pool removed by resetConnectionPool: closes it, then queues
         * its URL so a later validator pass builds a new pool for it.
         */
        private class InvalidPoolCloser implements Runnable
        {
            private final PoolData _invalid_pool;

            public InvalidPoolCloser(PoolData invalid_pool)
            {
                _invalid_pool = invalid_pool;
            }

            @Override
            public void run()
            {
                try
                {
                    _invalid_pool._connection_pool.close();
                }
                catch (Exception e)
                {
                    _logger.debug("Exception closing invalid connection pool. Continuing...", e);
                }
                // Queued even when close throws, so the URL is still retried.
                _invalid_connections.add(_invalid_pool.getServerURL());
                _logger.info("Resource " + _metadata.getName() + " Server URL " + _invalid_pool.getServerURL() + " is out of service");
            }
        }
    }
}
