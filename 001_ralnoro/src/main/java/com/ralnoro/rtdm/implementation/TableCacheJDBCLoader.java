/*
 * Moves data between RTDMTable objects and a JDBC database by building or accepting SQL text,
 * binding parameter values through RTDMToSQLTypeMappings, and copying query rows back through
 * SQLToRTDMTypeMappings. The generated forms (select, update, insert, delete) assemble SQL from a
 * schema, a table name, the table's column names and an optional parameterized WHERE clause whose
 * values are evaluated first. The passthrough forms take caller SQL and bind only the first row of
 * a parameter table, except inserts, which run once per row. Each public method opens and closes
 * its own PreparedStatement and ResultSet and leaves the connection open. Every method except
 * insertPassthrough turns SQLException into RTDMException.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.RTDMTable.Column;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableCacheJDBCLoader
{

    //
    // Member Variables.
    //
    private static final Logger _logger = LogManager.getLogger(TableCacheJDBCLoader.class);
    
    //
    // JDBC result set fetch size used throughout the class.
    //
    private static final int FETCH_SIZE = 500;
    
    //
    // Type mappers.
    //
    private final RTDMToSQLTypeMappings _rtdmToSQLTypeMappings;
    /**
     * Both mappers are built from the same default time zone in the constructor, so values written
     * and read back use one zone setting.
     */
    private final SQLToRTDMTypeMappings _sqlToRTDMTypeMappings;
   
    //
    // Constructor.
    //
    public TableCacheJDBCLoader(TimeZone defaultTimeZone)	{
    	// The guard avoids building the message string when trace logging is off; the same pattern
    	// is used before every log call below.
    	if (_logger.isTraceEnabled())  _logger.trace("Setting the default time zone to: " + defaultTimeZone);
    	_rtdmToSQLTypeMappings = new RTDMToSQLTypeMappings(defaultTimeZone);
    	_sqlToRTDMTypeMappings = new SQLToRTDMTypeMappings(defaultTimeZone);
	}
	
    //
    // Public inteface.
    //
    public void select(Connection connection, String schemaName, String tableName, RTDMTable resultTable, WhereClauseJDBC parameterizedWhereClause, ParseTreeExecutionContext cxt, String orderByClause) {
        // The SELECT list comes from resultTable's columns, and later copying is positional, so
        // the result set's column order must match resultTable's column order.
        String columnsClause = TableAccessManager.createSelectColumnsClause(resultTable, ",");
        
        try {
            //
            // Create the full parameterize select statement.
            //
            StringBuilder stmBuf = new StringBuilder();

            // Schema, table name and ORDER BY text are concatenated as given, so callers must pass
            // valid SQL identifiers and clauses; only WHERE values are bound as parameters.
            stmBuf.append("SELECT " + columnsClause + " FROM ");

            // A null schema leaves the table name unqualified, e.g. "SELECT a,b FROM T"; with
            // schema "S" it becomes "FROM S.T".
            if (null != schemaName) {
                stmBuf.append(schemaName + ".");
            }
            stmBuf.append(tableName);

            List<WhereClauseRTDM.Value> values = null;
            if (null != parameterizedWhereClause) {
                // Evaluation happens before preparing, so functions in the WHERE clause run even
                // if preparing or executing the statement fails later.
                values = parameterizedWhereClause.evaluateParameters(cxt);	// Make sure any function calls in the WHERE clause get exec'd even if no rows in table cache.
                stmBuf.append(" WHERE " + parameterizedWhereClause.getParameterizedStatement());
            }

            if (null != orderByClause) {
                stmBuf.append(" ORDER BY " + orderByClause);
            }

            String statement = stmBuf.toString();

            if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + statement);

            //
            // Prepare the parameterized statement.
            //
            long prepareTime = System.nanoTime();
            // Try-with-resources closes the statement on every exit, including when binding or
            // execution throws.
            try (PreparedStatement stm = connection.prepareStatement(statement)) {
            // Only the prepare call is timed here; the value is in nanoseconds and appears only in
            // the trace and debug messages.
            prepareTime = System.nanoTime() - prepareTime;

            //
            // Bind the where clause values to the parameterized WHERE clause.
            //
            if (null != parameterizedWhereClause) {
                // JDBC parameter indexes are 1-based, so the first WHERE value binds to marker 1,
                // and values must arrive in the same order as the markers in
                // getParameterizedStatement().
                int pos = 1;
                for (WhereClauseRTDM.Value curVal : values) {
                    // Each value carries its own RTDM type, which the mapper uses to pick the JDBC
                    // setter for that marker.
                    _rtdmToSQLTypeMappings.setData(stm, curVal._rtdmType, curVal._value, pos++);
                }
            }

            //
            // Set the fetch parameters
            //
            stm.setFetchDirection(ResultSet.FETCH_FORWARD);
            // The fetch size is a hint that asks the driver to get about 500 rows per round trip
            // instead of its default.
            stm.setFetchSize(FETCH_SIZE);

            //
            // Execute the statement.
            //
            long executeTime = System.nanoTime();
            // The nested try closes the ResultSet before the enclosing statement closes.
            try (ResultSet resultSet = stm.executeQuery()) {
                // Execute time covers only executeQuery; copying rows into the table is not
                // included.
                executeTime = System.nanoTime() - executeTime;

                //
                // Retrieve the results.
                //
                copyResultSetToTableViaDirectColumnIndex(resultTable, resultSet);
                        
                // At trace level the message includes every bound value and the whole result
                // table, which can be large; at debug level only the timings and SQL are logged.
                if (_logger.isTraceEnabled()) {
                    if (values != null) {
                        StringBuilder valuesString = new StringBuilder();
                        for (WhereClauseRTDM.Value curVal : values) {
                            if (valuesString.length() == 0) {
                                // The first value opens the brace and later ones are prefixed with
                                // a comma, so three values print as "{1, 2, 3}".
                                valuesString.append("{" + curVal._value);
                            } else {
                                valuesString.append(", " + curVal._value);
                            }
                        }
                        valuesString.append("}");
                        _logger.trace("TableCacheJDBCLoader.select() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + statement + " Where Clause Values: " + valuesString.toString() + " Results: " + resultTable.toString() + "]");
                    } else {
                        _logger.trace("TableCacheJDBCLoader.select() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + statement + " Where Clause Values: NONE Results: " + resultTable.toString() + "]");
                    }
                } else if (_logger.isDebugEnabled()) {
                    _logger.debug("TableCacheJDBCLoader.select() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + statement + "]");
                }
            }
            }
        } catch (SQLException ex) {
            // Checked SQL errors are rethrown as RTDMException, so callers of select see no
            // SQLException.
            throw new RTDMException(ex);
        }
    }
    
        
    /**
     * Runs caller-supplied SQL; the result table's columns are extended from the result set
     * metadata, and rows are matched to columns by name rather than by position.
     */
    public void selectPassthrough(Connection connection, String sqlStatement, RTDMTable sqlParameters, RTDMTable resultTable) {
        try {
             if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + sqlStatement);
            
            //
            // Prepare the parameterized statement.
            //
            long prepareTime = System.nanoTime();
            // The caller's statement is prepared as given, so its '?' markers must match the
            // number and order of sqlParameters' columns.
            try (PreparedStatement preparedStatement = connection.prepareStatement(sqlStatement)) {
            prepareTime = System.nanoTime() - prepareTime;
            
            //
            // Set the parameters on the prepared statement.
            //
            setPassthroughParameters(preparedStatement, sqlParameters);

            //
            // Set the fetch parameters
            //
            preparedStatement.setFetchDirection(ResultSet.FETCH_FORWARD);
            preparedStatement.setFetchSize(FETCH_SIZE);

            //
            // Execute the statement.
            //
            long executeTime = System.nanoTime();
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                executeTime = System.nanoTime() - executeTime;

                //
                // Retrieve the results.
                //
                setPassthroughResultMetadata(resultTable, resultSet);
                // If the thread is interrupted during the copy, the copy stops early and
                // resultTable keeps only the rows read so far.
                copyResultSetToTableViaNameMappedColumnIndex(resultTable, resultSet);
                        
                if (_logger.isTraceEnabled()) {
                    if (sqlParameters != null) {
                        _logger.trace("TableCacheJDBCLoader.selectPassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + " Where Clause Values: " + sqlParameters.toString() + " Results: " + resultTable.toString() + "]");
                    } else {
                        _logger.trace("TableCacheJDBCLoader.selectPassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + " Where Clause Values: NONE Results: " + resultTable.toString() + "]");
                    }
                } else if (_logger.isDebugEnabled()) {
                    _logger.debug("TableCacheJDBCLoader.selectPassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + "]");
                }
            }
            }
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
    
    /**
     * Makes resultTable able to hold every returned column: a result column with no table column
     * of that name is appended, typed from the JDBC metadata.
     */
    private void setPassthroughResultMetadata(RTDMTable resultTable, ResultSet resultSet) throws SQLException
    {
        ResultSetMetaData rsMeta = resultSet.getMetaData();

        // Starts as the full set of table column names; names found in the result set are removed,
        // so what remains are table columns the query did not return.
        Set<String> inputResultColNames = new HashSet<String>();
        List<Column> inputResultCols = resultTable.getColumns();
        for (Column curInputCol : inputResultCols) {
            inputResultColNames.add(curInputCol.getName());
        }
        
        for (int colNum = 1; colNum <= rsMeta.getColumnCount(); colNum++) {
            String colName = rsMeta.getColumnName(colNum);
            // For example, with table columns {A, B} and a query returning A and C, column C is
            // added and B is left over for the warning.
            if (null == resultTable.columnFind(colName)) {
                resultTable.columnAdd(colName, _sqlToRTDMTypeMappings.getRTDMType(colNum, rsMeta));
            }
            // Existing names are removed whether or not a column was just added; removing a name
            // that is not in the set does nothing.
            inputResultColNames.remove(colName);
        }
        // Columns not returned are only logged as a warning and stay in the table, so they get no
        // values from this query.
        if (!inputResultColNames.isEmpty()) {
            StringBuilder colList = new StringBuilder();
            for (String curInputColName : inputResultColNames) {            
                colList.append(" \"" + curInputColName + "\"");
            }
            _logger.warn("TableCacheJDBCLoader.selectPassthrough(): The following input columns for the result table were not returned in the query result set:" + colList.toString());
        }
    }

    /**
     * Binds table column i, counting from 0, to marker i+1, using the value in the table's first
     * row and the column's declared RTDM type; any further rows are ignored.
     */
    private void setPassthroughParameters(PreparedStatement preparedStatement, RTDMTable sqlParameters) throws SQLException
    {
        // Are there any parameters to set...
        if (null != sqlParameters && 0 != sqlParameters.rowCount()) {	            
            //
            // Vertical parameters are not supported,
            // so get the first row and use it to set the values.
            //
            RTDMTable.Cursor cursor = sqlParameters.cursor();
            cursor.first();
            List<Object> rowData = cursor.current().columnDataGet();
            int colNdx = 0;
            for (Column curCol : sqlParameters.getColumns()) {
                // The column list and the row's data list are read in parallel by colNdx, so the
                // row must have at least as many values as there are columns.
                _rtdmToSQLTypeMappings.setData(preparedStatement, curCol.getType(), rowData.get(colNdx), colNdx+1);
                colNdx++;
            }
        }
    }
        
    /**
     * Builds "UPDATE [schema.]table SET ..." from two optional tables: updateTable columns become
     * "col = ?" and incrementTable columns become "col = col + ?", each filled from the first row
     * of its table; returns the driver's updated-row count.
     */
    public int update(Connection connection, String schemaName, String tableName, RTDMTable updateTable, RTDMTable incrementTable, WhereClauseJDBC wcWrapper, ParseTreeExecutionContext cxt)	{

        //
        // Construct the column value specification that will be used with the parameterized statement.
        //
        StringBuilder buf = new StringBuilder();

        // ndx is only a first-item flag shared by both loops, so the comma separator carries
        // across from update columns to increment columns.
        int ndx = 0;

        if (updateTable != null) {
            List<Column> columns = updateTable.getColumns();
            for (Column curCol : columns) {
                if (0 != ndx) {
                    buf.append(", ");
                } else {
                    ndx++;
                }

                // With update columns A, B and increment column C, the clause becomes "A = ?, B =
                // ?, C = C + ?".
                buf.append(curCol.getName() + " = ?");
            }
        }

        if (incrementTable != null) {
            List<Column> columns = incrementTable.getColumns();
            for (Column curCol : columns) {
                if (0 != ndx) {
                    buf.append(", ");
                } else {
                    ndx++;
                }

                buf.append(curCol.getName() + " = " + curCol.getName() + " + ?");
            }
        }

        String parameterizedColumnsClause = buf.toString();


        //
        // Create the full parameterize update statement.
        //
        buf = new StringBuilder();

        buf.append("UPDATE ");

        if (null != schemaName) {
            buf.append(schemaName + ".");
        }

        buf.append(tableName);

        buf.append(" SET " + parameterizedColumnsClause);

        List<WhereClauseRTDM.Value> whereClauseValues = null;
        if (null != wcWrapper) {
            // Evaluated before preparing so WHERE functions run even if the statement later fails;
            // the values are bound after all SET markers.
            whereClauseValues = wcWrapper.evaluateParameters(cxt);	// Also ensures side effects of calling any project functions in WHERE are made even when there are no rows to process.
            buf.append(" WHERE " + wcWrapper.getParameterizedStatement());
        }

        String statement = buf.toString();

        if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + statement);

        //
        // Prepare the parameterized statement.
        //
        try (PreparedStatement stm = connection.prepareStatement(statement)) {

            // This timing starts after prepareStatement has already returned.
            long prepareTime = System.nanoTime();
            prepareTime = System.nanoTime() - prepareTime;

            //
            // Bind the column values to the parameterized column list in the update statement.
            // NOTE: The values must be bound in the order whose markers are in.
            //
            int pos = 1;

            if (updateTable != null) {
                //
                // Vertical parameters are not supported,
                // so get the first row and use it to set the values.
                //
                RTDMTable.Cursor cursor = updateTable.cursor();
                cursor.first();
                List<Object> columnValues = cursor.current().columnDataGet();

                List<Column> columns = updateTable.getColumns();
                for (Object curVal : columnValues) {
                    // The row's values are paired with updateTable's columns by position; the
                    // value at pos uses the type of column pos-1.
                    _rtdmToSQLTypeMappings.setData(stm, columns.get(pos - 1).getType(), curVal, pos++);
                }
            }
            // Records how many update markers were bound, so the increment loop can turn the
            // running position back into a 0-based column index.
            int updateColPos = pos - 1;

            if (incrementTable != null) {
                //
                // Vertical parameters are not supported,
                // so get the first row and use it to set the values.
                //
                RTDMTable.Cursor cursor = incrementTable.cursor();
                cursor.first();
                List<Object> columnValues = cursor.current().columnDataGet();

                List<Column> columns = incrementTable.getColumns();
                for (Object curVal : columnValues) {
                    // Example: two update columns leave updateColPos = 2; the first increment
                    // value binds at pos 3 with column index 3-1-2 = 0, the second at pos 4 with
                    // index 1.
                    _rtdmToSQLTypeMappings.setData(stm, columns.get((pos - 1 - updateColPos)).getType(), curVal, pos++);
                }
            }

            //
            // Bind the where clause values to the parameterized WHERE clause.
            //
            if (null != wcWrapper) {
                // WHERE values continue after the SET markers; in the example above the first one
                // binds at marker 4.
                for (WhereClauseRTDM.Value curVal : whereClauseValues) {
                    _rtdmToSQLTypeMappings.setData(stm, curVal._rtdmType, curVal._value, pos++);
                }
            }

            //
            // Execute the statement.
            //
            long executeTime = System.nanoTime();
            // Returns the driver's reported count of affected rows.
            int rc = stm.executeUpdate();
            executeTime = System.nanoTime() - executeTime;

            if (_logger.isTraceEnabled()) {
                // Builds "{v1, v2}" from the WHERE values, or "NONE" when there is no WHERE
                // clause.
                StringBuilder whereCaluseValues = new StringBuilder();
                if (null != wcWrapper) {
                    for (WhereClauseRTDM.Value curVal : whereClauseValues) {
                        if (whereCaluseValues.length() == 0) {
                            whereCaluseValues.append("{" + curVal._value);
                        } else {
                            whereCaluseValues.append(", " + curVal._value);
                        }
                    }
                    whereCaluseValues.append("}");
                } else {
                    whereCaluseValues.append("NONE");
                }
                StringBuilder msg = new StringBuilder();
                msg.append("TableCacheJDBCLoader.update() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + statement + " Where Clause Values: " + whereCaluseValues.toString());

                if (updateTable != null) {
                    msg.append(" Update Table Data: " + updateTable.toString());
                }

                if (incrementTable != null) {
                    msg.append(" Increament Table Data: " + incrementTable.toString());
                }
                _logger.trace(msg.toString() + "]");
            } else if (_logger.isDebugEnabled()) {
                _logger.debug("TableCacheJDBCLoader.update() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + statement + "]");
            }
            // The return happens inside the try, so the statement closes after rc is taken.
            return rc;
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
    
    /**
     * Runs caller-supplied DML with marker i bound from column i-1 of sqlParameters' first row;
     * unlike setPassthroughParameters, this path reads the first row with no null or empty check,
     * so sqlParameters is expected to hold at least one row.
     */
    public int updatePassthrough(Connection connection, String sqlStatement, RTDMTable sqlParameters)
    {
        //
        // Prepare the parameterized statement.
        //
        if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + sqlStatement);
        try (PreparedStatement stm = connection.prepareStatement(sqlStatement)) {

            long prepareTime = System.nanoTime();
            prepareTime = System.nanoTime() - prepareTime;

            //
            // Bind the sql parmeter values to the parameterized prepared statement.  
            // NOTE: The values must be bound in the order whose markers are in.
            //
            int pos = 1;			
            //
            // Vertical parameters are not supported,
            // so get the first row and use it to set the values.
            //
            RTDMTable.Cursor cursor = sqlParameters.cursor();
            cursor.first();
            // Only the first row is used; the loop runs once for each value in that row, so the
            // row's length sets how many markers are bound.
            List<Object> columnValues = cursor.current().columnDataGet();

            List<Column> columns = sqlParameters.getColumns();
            for (Object curVal : columnValues) {
                // pos is read for the column lookup before the post-increment, so value k binds at
                // marker k with the type of column k-1.
                _rtdmToSQLTypeMappings.setData(stm, columns.get(pos - 1).getType(), curVal, pos++);
            }

            //
            // Execute the statement.
            //
            long executeTime = System.nanoTime();
            // executeUpdate returns the count of affected rows, which is passed back as is.
            int rc = stm.executeUpdate();				
            executeTime = System.nanoTime() - executeTime;

            if (_logger.isTraceEnabled()) {
                _logger.trace("TableCacheJDBCLoader.updatePassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + " Parameter Values: " + sqlParameters.toString() + "]");
            } else if (_logger.isDebugEnabled()) {
                _logger.debug("TableCacheJDBCLoader.updatePassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + "]");
            }
            return rc;
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
            
    /**
     * Builds "INSERT INTO [schema.]table (c1, c2) VALUES (?, ?)" from valueTable's columns, then
     * runs it once for every row of valueTable through the private insert.
     */
    public int insert(Connection connection, String schemaName, String tableName, RTDMTable valueTable)	{

        //
        // Construct the columns values specification that will be used with the parameterized statement.
        //
        StringBuilder buf = new StringBuilder();

        // Emits one marker for each column with ", " between them; three columns give "?, ?, ?".
        for (int ndx = 0; ndx < valueTable.getColumns().size(); ndx++) {
            if (0 != ndx) {
                buf.append(", ");
            }
            buf.append("?");
        }

        String parameterizedValuesClause = buf.toString();
        String columns = " (";
        for (Column col : valueTable.getColumns()) {
            // Each name is followed by ", "; for columns A, B the text is " (A, B, ", and the
            // substring below removes the last two characters to give " (A, B)".
            columns = columns + col.getName() + ", ";
        }
        columns = columns.substring(0, columns.length() - 2) + ")";

        //
        // Create the full parameterize insert statement.
        //
        buf = new StringBuilder();

        buf.append("INSERT INTO ");

        if (null != schemaName) {
            buf.append(schemaName + ".");
        }

        buf.append(tableName + columns + " VALUES (" + parameterizedValuesClause + ")");
        String statement = buf.toString();

        try {
            // Shares the per-row loop with insertPassthrough; only this public form wraps
            // SQLException.
            return insert(connection, statement, valueTable);
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
    
    /**
     * Unlike the other passthrough methods, SQLException is passed to the caller, and every row of
     * sqlParameters is inserted, not just the first.
     */
    public int insertPassthrough(Connection connection, String sqlStatement, RTDMTable sqlParameters) throws SQLException {
        return insert(connection, sqlStatement, sqlParameters);
    }
    
    /**
     * Prepares the statement once and executes it once for each row, rebinding all markers each
     * time; returns the sum of the update counts, which is 0 for a table with no rows.
     */
    private int insert(Connection connection, String sqlStm, RTDMTable valueTable) throws SQLException {
        int nRowsUpdated = 0;
        if (_logger.isTraceEnabled()) _logger.trace("Preparing: " + sqlStm);
            
        //
        // Prepare the parameterized statement.
        //
        try (PreparedStatement stm = connection.prepareStatement(sqlStm)) {

            long prepareTime = System.nanoTime();
            prepareTime = System.nanoTime() - prepareTime;

            RTDMTable.Cursor cursor = valueTable.cursor();
            // cursor.first() and cursor.next() return false when no row is available, which ends
            // the loop; an empty table executes nothing.
            for (boolean currentRowOK = cursor.first(); currentRowOK; currentRowOK = cursor.next()) {

                //
                // Bind the variables values to the parameterized prepared statement.  
                // NOTE: The values must be bound in the order whose markers are in.
                //
                List<Object> columnValues = cursor.current().columnDataGet();

                int pos = 1;
                for (Object curVal : columnValues) {
                    // Value k of the current row binds to marker k with the type of column k-1, so
                    // the row's value order must match the table's column order.
                    _rtdmToSQLTypeMappings.setData(stm, valueTable.columnGet(pos - 1).getType(), curVal, pos++);
                }

                //
                // Execute the statement.
                //
                long executeTime = System.nanoTime();
                // Counts add up across rows; three one-row inserts return 3.
                nRowsUpdated += stm.executeUpdate();		
                executeTime = System.nanoTime() - executeTime;

                if (_logger.isTraceEnabled()) {
                    // The trace message prints the whole value table on every row's execution.
                    _logger.trace("TableCacheJDBCLoader.insert() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStm + " Data: " + valueTable.toString() + "]");
                } else if (_logger.isDebugEnabled()) {
                    _logger.debug("TableCacheJDBCLoader.insert() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStm + "]");
                }
            }
        }            
        return nRowsUpdated;
    }
    
    /**
     * Builds "DELETE FROM s.t" with the parameterized WHERE clause, its values evaluated in cxt and bound. With no wcWrapper, the
     * statement has no WHERE clause and applies to every row of the table.
     */
    public int delete(Connection connection, String schemaName, String tableName, WhereClauseJDBC wcWrapper, ParseTreeExecutionContext cxt)	{

        //
        // Create the full parameterize delete statement.
        //
        StringBuilder buf = new StringBuilder();

        buf.append("DELETE FROM ");

        if (null != schemaName) {
            buf.append(schemaName + ".");
        }

        buf.append(tableName);

        List<WhereClauseRTDM.Value> whereClauseValues = null;
        if (null != wcWrapper) {
            // Values are evaluated before preparing, matching select and update, so WHERE
            // functions run even if the delete then fails.
            whereClauseValues = wcWrapper.evaluateParameters(cxt);
            buf.append(" WHERE " + wcWrapper.getParameterizedStatement());
        }

        if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + buf.toString());

        //
        // Prepare the parameterized statement.
        //
        try (PreparedStatement stm = connection.prepareStatement(buf.toString())) {

            //
            // Bind the where clause values to the parameterized WHERE clause.
            //
            if (null != wcWrapper) {
                // Markers exist only in the WHERE clause, so binding starts at 1.
                int pos = 1;
                for (WhereClauseRTDM.Value curVal : whereClauseValues) {
                    _rtdmToSQLTypeMappings.setData(stm, curVal._rtdmType, curVal._value, pos++);
                }
            }

            //
            // Execute the delete statement.
            //
            long prepareTime = System.nanoTime();
            prepareTime = System.nanoTime() - prepareTime;

            long executeTime = System.nanoTime();
            // Returns the number of rows deleted as the driver reports it.
            int rc = stm.executeUpdate();
            executeTime = System.nanoTime() - executeTime;
            if (_logger.isTraceEnabled()) {
                _logger.trace("TableCacheJDBCLoader.delete() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + buf.toString() + "]");
            } else if (_logger.isDebugEnabled()) {
                _logger.debug("TableCacheJDBCLoader.delete() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + buf.toString() + "]");
            }
            return rc;
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
    
    /**
     * Runs caller-supplied DML with markers bound from the first row of sqlParameters; a null or
     * empty sqlParameters binds nothing.
     */
    public int deletePassthrough(Connection connection, String sqlStatement, RTDMTable sqlParameters)
    {
        //
        // Prepare the parameterized statement.
        //
        if (_logger.isTraceEnabled())  _logger.trace("Preparing: " + sqlStatement);
        try (PreparedStatement stm = connection.prepareStatement(sqlStatement)) {

            long prepareTime = System.nanoTime();
            prepareTime = System.nanoTime() - prepareTime;

            //
            // Set the parameters on the prepared statement.
            //
            setPassthroughParameters(stm, sqlParameters);

            long executeTime = System.nanoTime();
            int rc = stm.executeUpdate();
            executeTime = System.nanoTime() - executeTime;

            if (_logger.isTraceEnabled()) {
                // The null check only picks the log text; an empty but non-null table is still
                // printed with toString().
                if (sqlParameters == null) {
                    _logger.trace("TableCacheJDBCLoader.deletePassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + " Parameter Values: NONE]");
                } else {
                    _logger.trace("TableCacheJDBCLoader.deletePassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + " Parameter Values: " + sqlParameters.toString() + "]");
                }
            } else if (_logger.isDebugEnabled()) {
                _logger.debug("TableCacheJDBCLoader.deletePassthrough() times(nanos)[Prepare: " + prepareTime + " Execute: " + executeTime + " SQL: " + sqlStatement + "]");
            }        
            return rc;
        } catch (SQLException ex) {
            throw new RTDMException(ex);
        }
    }
        
    //
    // Private methods.
    //
    private void copyResultSetToTableViaDirectColumnIndex(RTDMTable resultTable, ResultSet resultSet) throws SQLException
    {        
        // Copies rows until the result set is exhausted or the thread is interrupted.
        while(resultSet.next()) {
            // The interrupt flag is read without being cleared, so the caller can still see it;
            // rows copied before the interrupt stay in resultTable.
            if (Thread.currentThread().isInterrupted()) {
                //
                // Got a message to cancel - return.
                //
                return;
            }
            copyResultSetRowToTableViaDirectColumnIndex(resultTable, resultSet);
        }
    }

    /**
     * Appends one row and fills it by position: result column n goes to table column n-1,
     * converted to that table column's RTDM type.
     */
    private void copyResultSetRowToTableViaDirectColumnIndex(RTDMTable resultTable, ResultSet resultSet) throws SQLException
    {
        List<Column> rtdmColumns = resultTable.getColumns();
        // Metadata is fetched again for every row; the column count comes from the result set, so
        // resultTable needs at least that many columns.
        ResultSetMetaData rsMeta = resultSet.getMetaData();

        int nColumns = rsMeta.getColumnCount();
        RTDMTable.Row rtdmRow = resultTable.rowAdd();
        for (int colNum = 1; colNum <= nColumns; colNum++) {
            DataTypes rtdmType = rtdmColumns.get(colNum-1).getType();
            // The target type comes from the table column, not the SQL type, so the mapper
            // converts the JDBC value into the type the table expects.
            Object rtdmData = _sqlToRTDMTypeMappings.getData(rtdmType, resultSet, rsMeta, colNum);
            rtdmRow.columnDataSet(colNum-1, rtdmData, false);
        }
    }
    
    /**
     * Copies rows by matching result set column names to table column names ignoring case; the
     * name map is built once before the row loop.
     */
    private void copyResultSetToTableViaNameMappedColumnIndex(RTDMTable resultTable, ResultSet resultSet) throws SQLException
    {
        //
        // Get the mappings for the table to be populated.
        //
        Map<Integer, Column> resultSetColumnNumberToTableColumnMap = mapResultSetColumnNumberToTableColumn(resultTable, resultSet);
        
        while(resultSet.next()) {
            // Same cancellation rule as the positional copy: stop without error and keep the rows
            // already added.
            if (Thread.currentThread().isInterrupted()) {
                //
                // Got a message to cancel - return.
                //
                return;
            }
            copyResultSetRowToTableViaNameMappedColumnIndex(resultTable, resultSet, resultSetColumnNumberToTableColumnMap);
        }
    }
    
    /**
     * Returns a map from each 1-based result set column number to the table column with the same
     * name ignoring case; a result column with no matching table column maps to null.
     */
    private static Map<Integer, Column> mapResultSetColumnNumberToTableColumn(RTDMTable rtdmTable, ResultSet resultSet) throws SQLException
    {
        Map<Integer, Column> retVal = new HashMap<>();

        // CASE_INSENSITIVE_ORDER makes "Id" and "ID" the same key, so lookups ignore case.
        Map<String, Column> rtdmColMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Column curCol : rtdmTable.getColumns()) {
            String colName = curCol.getName();
            Column matchCol = rtdmColMap.get(colName);
            // A second name that equals an earlier one ignoring case, such as "Id" after "ID",
            // throws, because a case-insensitive lookup could not tell them apart.
            if (null != matchCol) {
                throw new RTDMException("Column names "+ "\"" +colName+"\"" +" and "+"\"" +matchCol.getName()+"\"" +" differ only by case."
                + "This is not supported by General I/O");
            }
            rtdmColMap.put(colName, curCol);
        }

        ResultSetMetaData rsMeta = resultSet.getMetaData();
        for (int rsColNum = 1; rsColNum <= rsMeta.getColumnCount(); rsColNum++) {
            String colName = rsMeta.getColumnName(rsColNum);
            // For a result column "CUST_ID" and a table column "cust_id", this lookup returns the
            // table column.
            Column rtdmCol = rtdmColMap.get(colName);
            retVal.put(rsColNum, rtdmCol);
        }
        return retVal;
    }
    
    /**
     * Appends one row and places each result value at the matched table column's ordinal, so
     * result set order and table order can differ.
     */
    private void copyResultSetRowToTableViaNameMappedColumnIndex(RTDMTable rtdmTable, ResultSet resultSet, Map<Integer, Column> resultSetColumnNumberToTableColumnMap) throws SQLException
    {
        RTDMTable.Row rtdmRow = rtdmTable.rowAdd();

        ResultSetMetaData rsMeta = resultSet.getMetaData();
        for (int rsColNum = 1; rsColNum <= rsMeta.getColumnCount(); rsColNum++) {
            // A null mapping here would fail at getType(); selectPassthrough avoids this by adding
            // every returned column to the table before the map is built.
            Column rtdmCol = resultSetColumnNumberToTableColumnMap.get(rsColNum);
            Object rtdmData = _sqlToRTDMTypeMappings.getData(rtdmCol.getType(), resultSet, rsMeta, rsColNum);
            // The ordinal, not the result set position, chooses the slot; a result column 1 mapped
            // to a table column with ordinal 3 fills slot 3.
            rtdmRow.columnDataSet(rtdmCol.getOrdinal(), rtdmData, false);
        }
    }
}
