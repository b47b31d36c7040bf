/*
 * Runs one table read or write step of an activity flow. execute matches the activity method name
 * to a Methods constant, resolves a library name and a default connection resource name, and hands
 * both to that constant. Each constant first checks how many input and output parameters it was
 * given. It then reads named input variables and an optional where-clause property, calls the
 * context's TableAccessManager, and writes rows or row counts to named output variables. Table
 * methods take a table name and a where clause, while passthrough methods take a SQL statement
 * with a parameter table; any failure leaves execute as an RTDMException carrying the context.
 */
package com.ralnoro.rtdm.implementation.activity.generalio;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.RTDMTable.Column;
import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.TableAccessManager;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;

import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no per-call state of its own, since every field is static; each call to execute reads what
 * it needs from the given context and from the activity metadata.
 */
public class GeneralIOExec extends ExecutableActivity
{

    /**
     * Used only by verifyResultTable, to warn when a read will append to a result table that
     * already has rows.
     */
    private static final Logger   _logger            = LogManager.getLogger(GeneralIOExec.class);

    private static final long     serialVersionUID  = 1L;

    /**
     * Keys for the variables the methods read from the input parameters: library name, table name,
     * value tables, SQL statement and SQL parameters. The rows-updated, rows-deleted and
     * result-table keys are looked up in the output parameters instead.
     */
    public static final String    PARAM_LIB_NAME    = "G_IO_libraryName";
    public static final String    PARAM_TABLE_NAME  = "G_IO_tableName";
    public static final String    PARAM_UPDATE_VALUES = "G_IO_Update_Values";
    public static final String    PARAM_INSERT_VALUES = "G_IO_Insert_Values";
    public static final String    PARAM_ROWS_UPDATED = "G_IO_Rows_Updated";
    public static final String    PARAM_ROWS_DELETED = "G_IO_Rows_Deleted";
    public static final String    PARAM_INCREMENT_VALUES = "G_IO_Increment_Values";
    public static final String    PARAM_RESULT_TABLE     = "G_IO_Result_Table";
    public static final String    PARAM_SQL_STATEMENT    = "G_IO_SQL_Statement";
    public static final String    PARAM_SQL_PARAMETERS   = "G_IO_SQL_Parameters";

    /**
     * Looked up among the parent context's properties, not among the parameters, so it is not part
     * of any input count below; a value that is blank after trimming is treated as absent.
     */
    public static final String    PROPERTY_WHERE_CLAUSE  = "G_IO_Where_Clause";

    /**
     * Each constant pairs the activity method name used for dispatch with an exact input count and
     * an allowed output range, and overrides _execute to call one static helper. The counts only
     * check how many variables are present, not their names.
     */
    public static enum Methods
    {
        /**
         * Two inputs: the library name and the table name. The one output is the result table,
         * which must already have column definitions.
         */
        Read("SCReadTable", 2, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.select(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Three inputs: the library name, the SQL statement and the SQL parameter table. The one
         * output is the result table, which is not checked before use.
         */
        ReadPassthrough("SCReadTablePassthrough", 3, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.selectPassthrough(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Three inputs: the library name, the table name and a one-row table of update values. The
         * one output receives the number of rows updated.
         */
        Update("SCUpdateTable", 3, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.update(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Three inputs: the library name, the statement and a parameter table that must hold
         * exactly one row. The output receives the number of rows updated.
         */
        UpdatePassthrough("SCUpdateTablePassthrough", 3, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.updatePassthrough(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Inputs are the library name, the table name and the insert-values table. The
         * four-argument constructor allows either zero outputs or one rows-updated output.
         */
        Insert("SCInsertIntoTable", 3, 0, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.insert(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * As with insert, a range of outputs: the rows-updated output may be left out, giving
         * 0 or 1 outputs.
         */
        InsertPassthrough("SCInsertIntoTablePassthrough", 3, 0, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.insertPassthrough(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Two inputs: the library name and the table name, with rows chosen by the optional
         * where-clause property. The one output receives the number of rows deleted.
         */
        Delete("DeleteFromTable", 2, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.delete(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Three inputs: the library name, the statement and the parameter table. The output
         * receives the number of rows deleted.
         */
        DeletePassthrough("DeleteFromTablePassthrough", 3, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.deletePassthrough(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Four inputs: the library name, the table name, the update values and the increment
         * values. Either value table may hold null, but if a value is present it must have exactly
         * one row.
         */
        IncrementUpdate("IncrementUpdateTable", 4, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.incrementUpdate(context, defaultConnectionResourceName, libName);
            }
        },
        /**
         * Five inputs: the library name, the table name and the update, increment and insert value
         * tables. It tries an insert first and falls back to an update.
         */
        InsertUpdate("InsertUpdateTable", 5, 1)
        {
            @Override
            protected void _execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                    final String libName)
            {
                Methods.insertUpdate(context, defaultConnectionResourceName, libName);
            }
        }
        ;

        private final String _name;
        private final int    _inputs;
        private final int    _outputsMin;
        private final int    _outputsMax;

        /**
         * Used for a fixed output count; it passes the same number as both minimum and maximum.
         */
        private Methods(final String name, final int inputs, final int outputs)
        {
            this (name, inputs, outputs, outputs);
        }

        private Methods(final String name, final int inputs, final int outputsMin, final int outputsMax)
        {
            _name = name;
            _inputs = inputs;
            _outputsMin = outputsMin;
            _outputsMax = outputsMax;
        }

        public String getName()
        {
            return _name;
        }

        /**
         * Both counts are checked before _execute runs, so a parameter list of the wrong size
         * fails with a clear message before any database work begins.
         */
        public void execute(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            verifyNumberOfInputs(context);
            verifyNumberOfOutputs(context);
            _execute(context, defaultConnectionResourceName, libName);
        }

        protected abstract void _execute(ActivityExecutionContext context, String defaultConnectionResourceName,
                String libName);

        private void verifyNumberOfInputs(final ActivityExecutionContext context)
        {
            final int actualCount = context.getInputParameters().size();
            if (actualCount != _inputs)
            {
                throw new RTDMException("Wrong number of input parameters supplied. Required " + _inputs + ". Received " + actualCount
                        + ".");
            }
        }

        private void verifyNumberOfOutputs(final ActivityExecutionContext context)
        {
            final int actualCount = context.getOutputParameters().size();
            // When the minimum equals the maximum, the message names one number. Otherwise it
            // names the range; for example, Insert given 2 outputs fails with "Required 0..1.
            // Received 2.".
            if (_outputsMin == _outputsMax)
            {
                if (actualCount != _outputsMin)
                {
                    throw new RTDMException("Wrong number of output parameters supplied. Required " + _outputsMin + ". Received " + actualCount
                            + ".");
                }
            }
            else if (actualCount < _outputsMin || actualCount > _outputsMax)
            {
                throw new RTDMException("Wrong number of output parameters supplied. Required " + _outputsMin + ".." + _outputsMax + ". Received " + actualCount
                        + ".");
            }
        }

        /**
         * Passing true makes getResultTable check that the result table already defines columns,
         * and log a warning if it already holds rows. The where clause is null when the property
         * is missing or blank.
         */
        private static void select(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);
            final String whereClause = getWhereClause(context);
            final RTDMTable resultTable = getResultTable(context, true);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            tableAccessManager.select(context, defaultConnectionResourceName, libName, tableName, resultTable, whereClause);
        }

        /**
         * Passing false to getResultTable skips verification, so the result table is passed on as
         * found. A null SQL parameter table is not rejected here.
         */
        private static void selectPassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String sqlStatement = getSQLStatement(context);
            final RTDMTable sqlParameters = getSQLParameters(context);
            final RTDMTable resultTable = getResultTable(context, false);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            tableAccessManager.selectPassthrough(context, defaultConnectionResourceName, libName, sqlStatement, sqlParameters, resultTable);
        }

        private static void deletePassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String sqlStatement = getSQLStatement(context);
            final RTDMTable sqlParameters = getSQLParameters(context);

            final Variable varRowsDeleted = context.getOutputParameters().getReference(PARAM_ROWS_DELETED);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsDeleted = tableAccessManager.deletePassthrough(context, defaultConnectionResourceName, libName, sqlStatement, sqlParameters);
            // The int count from the manager is stored as a Long in the output variable; the other
            // count-producing helpers do the same.
            varRowsDeleted.setValue(new Long(nRowsDeleted));
        }

        /**
         * The update-values table must hold exactly one row. null is passed as the increment
         * table, so only plain value updates are requested.
         */
        private static void update(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);
            final String whereClause = getWhereClause(context);

            ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_UPDATE_VALUES);
            final RTDMTable valueTable = (RTDMTable)curInput.getValue();

            if (valueTable.rowCount() != 1)
            {
                throw new RTDMException("Input value table must have 1 and only 1 row.");
            }

            final Variable varRowsUpdated = context.getOutputParameters().getReference(PARAM_ROWS_UPDATED);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsUpdated = tableAccessManager.update(context, defaultConnectionResourceName, libName, tableName, valueTable, null, whereClause);
            varRowsUpdated.setValue(new Long(nRowsUpdated));
        }

        private static void updatePassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String sqlStatement = getSQLStatement(context);
            final RTDMTable sqlParameters = getSQLParameters(context);

            // Unlike update, a null parameter table is rejected here with the same message as one
            // with the wrong number of rows.
            if (sqlParameters == null || sqlParameters.rowCount() != 1)
            {
                throw new RTDMException("Input value table must have 1 and only 1 row.");
            }

            final Variable varRowsUpdated = context.getOutputParameters().getReference(PARAM_ROWS_UPDATED);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsUpdated = tableAccessManager.updatePassthrough(context, defaultConnectionResourceName, libName, sqlStatement, sqlParameters);
            varRowsUpdated.setValue(new Long(nRowsUpdated));
        }

        private static void insertUpdate(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);
            final String whereClause = getWhereClause(context);

            // Each of the three value tables is optional: a null value leaves the local at null. A
            // present table must have exactly one row, or the call throws before anything is
            // written.
            RTDMTable updateTable = null;
            ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_UPDATE_VALUES);
            if (curInput.getValue() != null)
            {
                updateTable = (RTDMTable)curInput.getValue();
                if (updateTable.rowCount() != 1)
                {
                    throw new RTDMException("Input value table must have 1 and only 1 row.");
                }
            }

            RTDMTable incrementTable = null;
            curInput = context.getInputParameters().getConstReference(PARAM_INCREMENT_VALUES);
            if (curInput.getValue() != null)
            {
                incrementTable = (RTDMTable)curInput.getValue();
                if (incrementTable.rowCount() != 1)
                {
                    throw new RTDMException("Input value table must have 1 and only 1 row.");
                }
            }

            RTDMTable insertTable = null;
            curInput = context.getInputParameters().getConstReference(PARAM_INSERT_VALUES);
            if (curInput.getValue() != null)
            {
                insertTable = (RTDMTable)curInput.getValue();
                if (insertTable.rowCount() != 1)
                {
                    throw new RTDMException("Input value table must have 1 and only 1 row.");
                }
            }

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final Variable varRowsUpdated = context.getOutputParameters().getReference(PARAM_ROWS_UPDATED);
            // The output is set to 0 before the attempt, so it holds 0 even when the insert
            // succeeds, because the insert's own count is never stored.
            varRowsUpdated.setValue(new Long(0));

            // The insert row is built in priority order: insert-table columns, then update-table
            // columns not yet present, then increment-table columns not yet present. For example,
            // insert {id, name}, update {name, score} and increment {score, visits} yield id and
            // name from insert, score from update, and visits from increment.
            try
            {
                // Optimistically, try to insert
                final HashSet<String> columnNames = new HashSet<String>();
                final RTDMTable insert;
                if (insertTable != null)
                {
                    // clone inserTable
                    insert = new RTDMTable(insertTable);

                    for (final Column col : insertTable.getColumns())
                    {
                        columnNames.add(col.getName());
                    }
                }
                else
                {
                    // With no insert table, the row comes only from the update and increment
                    // columns. If all three tables are null, an empty RTDMTable is passed to
                    // insert.
                    insert = new RTDMTable();
                }

                // add the columns from updateTable that the insertTable doesn't already provide
                if (updateTable != null)
                {
                    for (final Column col : updateTable.getColumns())
                    {
                        final String name = col.getName();
                        if (!columnNames.contains(name))
                        {
                            columnNames.add(name);

                            insert.columnAdd(name, col.getType(), updateTable.columnDataGet(name));
                        }
                    }
                }

                // add the columns from incrementTable that the insert- and/or updateTable don't already provide
                if (incrementTable != null)
                {
                    for (final Column col : incrementTable.getColumns())
                    {
                        final String name = col.getName();
                        if (!columnNames.contains(name))
                        {
                            columnNames.add(name);

                            insert.columnAdd(name, col.getType(), incrementTable.columnDataGet(name));
                        }
                    }
                }

                // Any Exception thrown by the insert, or while building the row, sends control to
                // the catch block.
                tableAccessManager.insert(context, defaultConnectionResourceName, libName, tableName, insert);
                varRowsUpdated.setValue(new Long(0));
            }
            catch (final Exception e)
            {
                // With an Insert failed, proceed with Update
                final int nRowsUpdated = tableAccessManager.update(context, defaultConnectionResourceName, libName, tableName, updateTable, incrementTable,
                        whereClause);
                // Reached only after the insert threw. The count comes from an update that uses
                // both the update and increment tables plus the where clause; an exception from
                // this update is not caught here and reaches execute.
                varRowsUpdated.setValue(new Long(nRowsUpdated));
            }
        }

        /**
         * Same validation of the update and increment tables as insertUpdate, but with no insert
         * attempt. Both tables, either of which may be null, go to a single update call.
         */
        private static void incrementUpdate(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);
            final String whereClause = getWhereClause(context);

            RTDMTable updateTable = null;
            ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_UPDATE_VALUES);
            if (curInput.getValue() != null)
            {
                updateTable = (RTDMTable)curInput.getValue();
                if (updateTable.rowCount() != 1)
                {
                    throw new RTDMException("Input value table must have 1 and only 1 row.");
                }
            }

            RTDMTable incrementTable = null;
            curInput = context.getInputParameters().getConstReference(PARAM_INCREMENT_VALUES);
            if (curInput.getValue() != null)
            {
                incrementTable = (RTDMTable)curInput.getValue();
                if (incrementTable.rowCount() != 1)
                {
                    throw new RTDMException("Input value table must have 1 and only 1 row.");
                }
            }

            final Variable varRowsUpdated = context.getOutputParameters().getReference(PARAM_ROWS_UPDATED);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsUpdated = tableAccessManager.update(context, defaultConnectionResourceName, libName, tableName, updateTable, incrementTable,
                    whereClause);
            varRowsUpdated.setValue(new Long(nRowsUpdated));
        }

        /**
         * No row-count check is applied to the insert-values table. The rows-updated output is
         * fetched with findReference after the insert, and the null check allows it to be absent,
         * as the 0..1 output range permits.
         */
        private static void insert(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);

            ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_INSERT_VALUES);
            final RTDMTable valueTable = (RTDMTable)curInput.getValue();

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsUpdated = tableAccessManager.insert(context, defaultConnectionResourceName, libName, tableName, valueTable);

            final Variable varRowsUpdated = context.getOutputParameters().findReference(PARAM_ROWS_UPDATED);
            if (null != varRowsUpdated)
            {
                varRowsUpdated.setValue((long)nRowsUpdated);
            }
        }

        /**
         * Same optional rows-updated handling as insert; the SQL parameter table is passed through
         * without a row-count check.
         */
        private static void insertPassthrough(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String sqlStatement = getSQLStatement(context);
            final RTDMTable sqlParameters = getSQLParameters(context);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsUpdated = tableAccessManager.insertPassthrough(context, defaultConnectionResourceName, libName, sqlStatement, sqlParameters);

            final Variable varRowsUpdated = context.getOutputParameters().findReference(PARAM_ROWS_UPDATED);
            if (null != varRowsUpdated)
            {
                varRowsUpdated.setValue((long)nRowsUpdated);
            }
        }

        /**
         * A null where clause, from a missing or blank property, is passed to the manager
         * unchanged.
         */
        private static void delete(final ActivityExecutionContext context, final String defaultConnectionResourceName,
                final String libName)
        {
            final String tableName = getTableName(context);
            final String whereClause = getWhereClause(context);

            final Variable varRowsDeleted = context.getOutputParameters().getReference(PARAM_ROWS_DELETED);

            final TableAccessManager tableAccessManager = context.getTableCacheManager();
            final int nRowsDeleted = tableAccessManager.delete(context, defaultConnectionResourceName, libName, tableName, whereClause);
            varRowsDeleted.setValue(new Long(nRowsDeleted));
        }

        /**
         * Example: a property value of "   " trims to length 0 and becomes null, while " id = 5 "
         * is returned untrimmed.
         */
        private static String getWhereClause(final ActivityExecutionContext context)
        {
            final List<PropertyType> properties = context.getParentContext().getProperties();
            String whereClause = Utilities.findOptionalPropertyValue(PROPERTY_WHERE_CLAUSE, properties);
            if (whereClause != null && 0 == whereClause.trim().length())
            {
                whereClause = null;
            }
            return whereClause;
        }

        /**
         * The value is cast to String, so a non-string value in the table-name input fails with a
         * ClassCastException, which execute wraps.
         */
        private static String getTableName(final ActivityExecutionContext context)
        {
            final ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_TABLE_NAME);
            return (String)curInput.getValue();
        }

        /**
         * Reads the statement through getReference on the input parameters, while the other inputs
         * use getConstReference.
         */
        private static String getSQLStatement(final ActivityExecutionContext context)
        {
            final Variable sqlStatementVar = context.getInputParameters().getReference(PARAM_SQL_STATEMENT);
            return (String)sqlStatementVar.getValue();
        }

        private static RTDMTable getSQLParameters(final ActivityExecutionContext context)
        {
            final ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_SQL_PARAMETERS);
            return (RTDMTable)curInput.getValue();
        }

        /**
         * The table returned is the output variable's existing value, so the manager fills the
         * table the caller supplied rather than a new one.
         */
        private static RTDMTable getResultTable(final ActivityExecutionContext context, final boolean columnMetadataExpected)
        {
            final Variable resultTableVar = context.getOutputParameters().getReference(PARAM_RESULT_TABLE);
            final RTDMTable retVal = (RTDMTable)resultTableVar.getValue();

            if (columnMetadataExpected)
            {
                // verify data so that we get informed quickly about design issues
                verifyResultTable(retVal, columnMetadataExpected);
            }

            return retVal;
        }

        /**
         * Only the columnMetadataExpected branch is reached from getResultTable. An empty column
         * list throws, while existing rows only log a warning, because rows are appended, not
         * replaced.
         */
        private static void verifyResultTable(final RTDMTable resultTable, final boolean columnMetadataExpected)
        {
            final List<Column> columnList = resultTable.getColumns();

            if (columnMetadataExpected)
            {
                // make sure we have some column definitions
                if (0 == columnList.size())
                {
                    throw new RTDMException("Result table has no column definitions.");
                }
                else if (resultTable.rowCount() != 0)
                {
                    // let's send a warning that we are not purging the result table in case the caller didn't intend to do so
                    GeneralIOExec._logger.warn("General IO result table is not empty. Rows will be appended to existing data.");
                }
            }
            else
            {
                // make sure we have none column definitions
                if (0 != columnList.size())
                {
                    throw new RTDMException("Result table is required to have no column definitions.");
                }
            }
        }
    }

    /**
     * A non-static inner class because it calls the instance method
     * getDefaultConnectionResourceName. It requires at least one of the two names to be non-null.
     */
    private class LibAndResourceNames
    {
        public final String _libName;
        public final String _defaultConnectionResourceName;

        public LibAndResourceNames(final ActivityExecutionContext context)
        {
            _defaultConnectionResourceName = getDefaultConnectionResourceName();
            _libName = getLibName(context);
            // Example: a null library-name input is accepted if a resource mapping supplies a
            // default connection name, and a null default name is accepted if a library name is
            // given.
            if (null == _libName && null == _defaultConnectionResourceName)
            {
                throw new RTDMException("When parameter " + PARAM_LIB_NAME +
                        " is null, the default Connection Resource name may not also be null.");
            }
        }
    }

    /**
     * All resource requirements and mappings read later by getDefaultConnectionResourceName come
     * from this metadata.
     */
    public GeneralIOExec(final ActivityDefinition metadata)
    {
        super (metadata);
    }

    /**
     * Returns true; the where clause is read from the parent context's properties.
     */
    @Override
    public boolean usesProperties()
    {
        return true;
    }

    @Override
    public void execute(final ActivityExecutionContext context) throws RTDMException
    {
        // The method name must be non-null, because equals is called on it below.
        final String methodName = context.getActivityMethodName();

        try
        {
            // Linear search over the constants; the names are distinct, so at most one matches.
            // Library and resource names are resolved only after a match, so an unknown method
            // fails with the list of names instead.
            for (final Methods curMethod : Methods.values())
            {
                if (methodName.equals(curMethod.getName()))
                {
                    final LibAndResourceNames libAndResourceNames = new LibAndResourceNames(context);
                    curMethod.execute(context, libAndResourceNames._defaultConnectionResourceName, libAndResourceNames._libName);
                    return;
                }
            }

            // If we get here, methodName does not match the name of one of the supported methods
            boolean bFirst = true;
            // Builds a comma-separated list of every method name in declaration order, for example
            // "SCReadTable, SCReadTablePassthrough, ...".
            final StringBuilder buf = new StringBuilder();
            for (final Methods curMethod : Methods.values())
            {
                if (!bFirst)
                {
                    buf.append(", ");
                }
                buf.append(curMethod.getName());
                bFirst = false;
            }

            throw new RTDMException("Invalid method name. Expected one of: " + buf.toString() + ".");
        }
        catch (final RTDMException ex)
        {
            // RTDMExceptions, including the parameter-count and name errors above, are rethrown as
            // the same object with the context text added. Any other exception is wrapped in a new
            // RTDMException together with the context.
            ex.addContext(context.toString());
            throw ex;
        }
        catch (final Exception e)
        {
            throw new RTDMException(e, context.toString());
        }
    }

    /**
     * More than one resource requirement throws. With a single requirement, the first mapping
     * whose requirement name ends with it supplies the system resource name; for example,
     * requirement "conn" matches mapping name "path/conn". No match returns null.
     */
    private String getDefaultConnectionResourceName()
    {
        final List<ActivityResourceRequirementType> resourceRequirements = getMetadata().getActivityResourceRequirements();
        if (resourceRequirements.size() > 1)
        {
            throw new RTDMException("Invalid number of resource requirements (" + resourceRequirements.size() + ")");
        }
        else
        {
            final String resourceRequirementName = resourceRequirements.get(0).getName();

            // We assume that the name is distinct enough that we do not need to verify other entries in the path.
            for (final ActivityResourceRequirementToSystemResourceMapType curMapping : getMetadata().getActivityResourceRequirementToSystemResourceMappings())
            {
                if (curMapping.getActivityResourceRequirementName().endsWith(resourceRequirementName))
                {
                    return curMapping.getSystemResourceName();
                }
            }
        }

        return null;
    }

    /**
     * Static because it needs only the context; the cast means a non-string library-name value
     * fails with a ClassCastException, which execute wraps.
     */
    private static String getLibName(final ActivityExecutionContext context)
    {
        final ConstVariableInterface curInput = context.getInputParameters().getConstReference(PARAM_LIB_NAME);
        return (String)curInput.getValue();
    }
}
