package com.ralnoro.rtdm.implementation.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionDetailsType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.rtdm.implementation.resource.dbcp.DSPoolableCallableStatement;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.dbcp2.DelegatingCallableStatement;
import org.junit.jupiter.api.Test;

/**
 * A JDBC connection resource's pools on the local PostgreSQL (database test): fail-over across
 * the resource's URLs, pooled callable statements that can be invalidated, and a refresh naming
 * the resource.
 */
class JDBCConnectionPoolTest {
    private static final String GOOD = "jdbc:postgresql://127.0.0.1:5432/test";
    /**
     * Port 1, where these tests expect every connection attempt to fail.
     */
    private static final String DEAD = "jdbc:postgresql://127.0.0.1:1/test";

    /**
     * A resource named Pg; a refresh must name Pg to reach its pools.
     */
    private static JDBCConnectionResource resource(String urls) {
        JDBCConnectionDetailsType details = new JDBCConnectionDetailsType();
        details.setDriverClassName("org.postgresql.Driver");
        details.setServerURL(urls);
        // trust authentication: a user and no password
        details.setUser("postgres");
        JDBCConnectionResource metadata = new JDBCConnectionResource();
        metadata.setName("Pg");
        metadata.setConnectionTimeoutInMilliseconds(5000);
        metadata.setDetails(details);
        return metadata;
    }

    /**
     * Wraps a RefreshJDBCConnections naming a resource in the pool's command, chained to the
     * previous command, which is null for the first one.
     */
    private static JDBCConnectionPool.RefreshJDBCConnectionsCmd refresh(JDBCConnectionPool.RefreshJDBCConnectionsCmd previous, String name) {
        RefreshJDBCConnections cmd = new RefreshJDBCConnections();
        cmd.setConnectionResourceName(name);
        return new JDBCConnectionPool.RefreshJDBCConnectionsCmd(previous, cmd);
    }

    @Test
    void poolsTheReachableServerAndReusesCallableStatements() throws Exception {
        // DEAD comes first and GOOD second, and only the reachable URL gets a pool.
        JDBCConnectionPool pool = new JDBCConnectionPool(resource(DEAD + " " + GOOD));
        try {
            List<JDBCConnectionPool.PoolData> pools = pool.getConnectionPools();
            assertEquals(1, pools.size());
            assertEquals(GOOD, pools.get(0).getServerURL());

            DSPoolableCallableStatement first;
            Connection conn = pools.get(0).getDataSource().getConnection();
            {
                CallableStatement cs = conn.prepareCall("{? = call upper(?)}");
                cs.registerOutParameter(1, Types.VARCHAR);
                cs.setString(2, "abc");
                cs.execute();
                assertEquals("ABC", cs.getString(1));
                // Reaches the pooled statement behind the wrappers; closing cs returns it to the
                // statement pool, so preparing the same SQL on the same connection gives back the
                // same object.
                first = pooled(cs);
                cs.close();

                CallableStatement again = conn.prepareCall("{? = call upper(?)}");
                assertSame(first, pooled(again));
                // An invalidated statement leaves the statement pool: the next call prepares anew.
                first.invalidate();
                assertNotSame(first, pooled(conn.prepareCall("{? = call upper(?)}")));
                // As the DS2 activity does after invalidating: close, ignoring what the
                // invalidated statement reports.
                try {
                    conn.close();
                } catch (SQLException e) {
                    // Closing may report the invalidated statement's error, so the test then
                    // requires only that the connection ended up closed.
                    assertTrue(conn.isClosed());
                }
            }

            // A command naming another resource leaves getConnectionPools returning the very same
            // list.
            JDBCConnectionPool.RefreshJDBCConnectionsCmd other = refresh(null, "Other");
            pool.executeCommand(other);
            assertSame(pools, pool.getConnectionPools());
            // Chained after the previous command; naming Pg replaces the pools with a new
            // PoolData.
            pool.executeCommand(refresh(other, "Pg"));
            List<JDBCConnectionPool.PoolData> renewed = waitForPools(pool);
            assertNotSame(pools.get(0), renewed.get(0));
            try (Connection renewedConn = renewed.get(0).getDataSource().getConnection()) {
                assertTrue(renewedConn.isValid(5));
            }
        } finally {
            pool.release();
        }
    }

    @Test
    void aResourceWithNoReachableServerCannotBeUsed() {
        JDBCConnectionPool pool = new JDBCConnectionPool(resource(DEAD));
        try {
            // With no reachable URL the pool holds no pools, and asking for them throws with "not
            // initialized".
            RTDMException e = assertThrows(RTDMException.class, pool::getConnectionPools);
            assertTrue(e.getMessage().contains("not initialized"), e.getMessage());
            // A refresh that names no resource is refused with "must be specified", even on a pool
            // that cannot be used.
            RTDMException noTarget = assertThrows(RTDMException.class,
                    () -> pool.executeCommand(new JDBCConnectionPool.RefreshJDBCConnectionsCmd(null, new RefreshJDBCConnections())));
            assertTrue(noTarget.getMessage().contains("must be specified"), noTarget.getMessage());
        } finally {
            pool.release();
        }
    }

    @Test
    void theResourceTestConnectsToEveryUrl() {
        new JDBCConnectionResourceRTDM(resource(GOOD)).test();
        // The message names the URL that failed, here DEAD.
        RTDMException e = assertThrows(RTDMException.class, () -> new JDBCConnectionResourceRTDM(resource(GOOD + " " + DEAD)).test());
        assertTrue(e.getMessage().contains(DEAD), e.getMessage());
    }

    /** The pooled statement under the two delegating layers, as the DS2 activity reaches it. */
    private static DSPoolableCallableStatement pooled(CallableStatement cs) {
        // Two casts: the connection's statement wraps another delegating statement, and that
        // statement's delegate is the pooled one.
        DelegatingCallableStatement dcs = (DelegatingCallableStatement) ((DelegatingCallableStatement) cs).getDelegate();
        return (DSPoolableCallableStatement) dcs.getDelegate();
    }

    /**
     * Tries up to 100 times, 50 ms apart (about 5 seconds), while getConnectionPools throws, then
     * makes one last call whose exception reaches the test.
     */
    private static List<JDBCConnectionPool.PoolData> waitForPools(JDBCConnectionPool pool) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                return pool.getConnectionPools();
            } catch (RTDMException e) {
                Thread.sleep(50);
            }
        }
        return pool.getConnectionPools();
    }
}
