/*
 * Stores and reads the engine address and port pairs of a topology table through the JdbcTemplate
 * that JdbcRepositoryBase provides. Each operation asks getSQLString for its statement by pairing
 * a SQL_STRINGS key with the TABLE key.
 */
package com.ralnoro.tap.controller.data.internal;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.data.ClusterRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.datatype.DatatypeConfigurationException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Cluster repository implementation based on Spring's template JDBC implementation.
 */
public class JdbcClusterRepository extends JdbcRepositoryBase implements ClusterRepository
{
    /**
     * Statement keys, each passed to getSQLString together with a TABLE key to select the SQL to
     * run.
     */
    private enum SQL_STRINGS { SQL_GET_ALL, SQL_CREATE_ENGINEINFO, SQL_DELETE_ENGINEINFO }
    private enum TABLE { TABLE_TOPOLOGY }

    public JdbcClusterRepository(DataSource dataSource, String schemaName) throws DatatypeConfigurationException
    {
        super(JdbcClusterRepository.class, dataSource, schemaName);
    }

    @Override
    public List<EngineInfo> getAllEngineInfo()
    {
        // Each result row becomes one EngineInfo: column 1 is the address, passed through
        // trimString, and column 2 is the port, read as an int; a table with no rows gives an
        // empty list.
        return getJdbcTemplate().query(getSQLString(SQL_STRINGS.SQL_GET_ALL, TABLE.TABLE_TOPOLOGY), new RowMapper<EngineInfo>() {
            @Override
            public EngineInfo mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                return new EngineInfo(trimString(resultSet.getString(1)), resultSet.getInt(2));
            }
        } );
    }

    @Override
    public EngineInfo newEngineInfo(String address, long port)
    {
        // The insert runs before the EngineInfo is built, so a failing update throws and nothing
        // is returned; the returned object is made from the arguments, not read back from the
        // table.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_CREATE_ENGINEINFO, TABLE.TABLE_TOPOLOGY), address, port);
        return new EngineInfo(address, port);
    }

    @Override
    public void remove(EngineInfo engineInfo)
    {
        // The row to delete is matched on the address and port of the given EngineInfo, bound in
        // that order.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ENGINEINFO, TABLE.TABLE_TOPOLOGY), new Object[] { engineInfo.getAddress(), engineInfo.getPort() });
    }
}
