package com.ralnoro.rtdm.implementation.resource.dbcp;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingPreparedStatement;
import org.apache.commons.dbcp2.PStmtKey;
import org.apache.commons.dbcp2.PoolingConnection;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * A statement pooling connection whose pooled callable statements are
 * {@link DSPoolableCallableStatement}s, so a broken one can be invalidated instead of returned.
 */
public class DSPoolingConnection extends PoolingConnection {

    public DSPoolingConnection(Connection conn) {
        super(conn);
    }

    @Override
    public PooledObject<DelegatingPreparedStatement> makeObject(PStmtKey key) throws Exception {
        // Only callable statements get the subclass. Every other statement type is made by the
        // base class unchanged.
        if (key.getStmtType() == StatementType.CALLABLE_STATEMENT) {
            // A callable key creates a CallableStatement. The wrapper is tied to this connection's
            // statement pool so it can be returned to it or invalidated there.
            return new DefaultPooledObject<DelegatingPreparedStatement>(new DSPoolableCallableStatement(
                    (CallableStatement) key.createStatement(getDelegate()), key, getStatementPool(), this));
        }
        return super.makeObject(key);
    }
}
