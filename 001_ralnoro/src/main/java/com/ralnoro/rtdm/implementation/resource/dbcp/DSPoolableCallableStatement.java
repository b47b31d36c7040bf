package com.ralnoro.rtdm.implementation.resource.dbcp;

import java.sql.CallableStatement;

import org.apache.commons.dbcp2.DelegatingConnection;
import org.apache.commons.dbcp2.PStmtKey;
import org.apache.commons.dbcp2.PoolableCallableStatement;
import org.apache.commons.pool2.KeyedObjectPool;

/**
 * This is a special implementation of a poolable callable statement that allows an object to be invalidated and removed from the connection pool.
 *
 */
public class DSPoolableCallableStatement extends PoolableCallableStatement {

    /**
     * Kept here because the pool and key are needed again to remove this statement, not just
     * return it.
     */
    private final PStmtKey _key;
    private final KeyedObjectPool _pool;

    /**
     * Create a new CallableStatement.
     *
     * @param stmt            my underlying {@link CallableStatement}
     * @param key             the key for this statement
     * @param pool            the {@link KeyedObjectPool} from which it was obtained
     * @param conn            the {@link DelegatingConnection} from which I was created
     */
    public DSPoolableCallableStatement(CallableStatement stmt, PStmtKey key,
        KeyedObjectPool pool, DelegatingConnection conn) {
        super(stmt, key, pool, conn);
        _key = key;
        _pool = pool;
    }

    /**
     * this callable must be invalidated
     */
    public void invalidate() throws Exception {
        // Asks the owning statement pool to destroy this statement under its key instead of
        // returning it for reuse, so a broken statement is never handed out again.
        _pool.invalidateObject(_key, this);
    }

}
