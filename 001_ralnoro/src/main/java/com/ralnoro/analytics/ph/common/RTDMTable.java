package com.ralnoro.analytics.ph.common;

import antlr.CharStreamException;
import antlr.TokenStreamException;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ANTLRNoCaseStringStream;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.RTDMSASCollatorFactory;
import com.ralnoro.analytics.ph.common.exp.SimpleTokenSource;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.antlr.SASDSLexer;
import com.ralnoro.analytics.ph.common.exp.exec.DoubleMath;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTreeConverter;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.exp.exec.ex.DataTypeConversionUnexpectedEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 
 * A table that behaves like a database table; it has columns and rows. Table implements the Iterable<Row>
 * interface and provides a Cursor for navigating through the Table's data
 *
 */
public class RTDMTable implements Iterable<RTDMTable.Row> {

    private static final Logger _logger = LogManager.getLogger(RTDMTable.class);
    /**
     * Table meta data, map of string name to column
     */
    private Map<String, Column> _columnMetadata;

    /**
     * Rows of data
     */
    private List<Row> _rows;
    private Cursor _cursor;

    public RTDMTable() {
        initialize();
    }

    public RTDMTable(RTDMTable rhs) {
        this();

        // copy metadata
        copyMetadata(rhs, this);

        // copy rows
        _rows = new ArrayList<Row>();
        for (Row rhsRow : rhs._rows) {
            _rows.add(new Row(this, rhsRow));
        }
        _cursor = new Cursor();
    }
    
    

    public void initialize() {
        _columnMetadata = new LinkedHashMap<String, Column>();
        _rows = new ArrayList<Row>();
        _cursor = new Cursor();
    }

    static class IntPair {
        int _lhs;
        int _rhs;

        IntPair(int lhs, int rhs) {
            _lhs = lhs;
            _rhs = rhs;
        }
    }

    @Override
    public boolean equals(Object rhsObj) {
        if (this == rhsObj)
            return true;
        if (rhsObj == null)
            return false;

        if (rhsObj instanceof RTDMTable) {
            RTDMTable rhs = (RTDMTable) rhsObj;
            // compare columns
            List<IntPair> ordinalMap = new ArrayList<IntPair>();
            // Equal sizes plus every lhs name found in rhs means the two column sets are the same.
            if (_columnMetadata.size() != rhs._columnMetadata.size())
                return false;

            for (Column lhsCol : _columnMetadata.values()) {
                Column rhsCol = rhs._columnMetadata.get(lhsCol._name);
                // this predicate handles if rhsCol is null
                if (!lhsCol.equals(rhsCol))
                    return false;
                // The ordinal map lets tables whose columns are stored in different positions
                // compare equal when names and types match. Each pair is (this ordinal, rhs
                // ordinal).
                ordinalMap.add(new IntPair(lhsCol.getOrdinal(), rhsCol.getOrdinal()));
            }

            // compare rows
            if (_rows.size() != rhs._rows.size())
                return false;

            Iterator<Row> it_rhs = rhs._rows.iterator();
            for (Row curRow : _rows) {
                Row rhsRow = it_rhs.next();
                // Rows are compared in list order, so equality depends on row order as well as on
                // content.
                if (!Row.compareByOrdinal(ordinalMap, curRow._data, rhsRow._data))
                    return false;
            }

            return true;
        }

        return false;
    }

    /**
     * 
     * Column meta data For every column in the Table, a Column object is created having a name, a data type and an
     * ordinal that indicates what ordinal position the column resides in the table
     * 
     */
    public static class Column {
        private final String _name;
        private DataTypes _type;
        private int _ordinal;

        public Column(String name, DataTypes type, int ordinal) {
            validateName(name);
            _name = name;
            _type = type;
            _ordinal = ordinal;
        }

        @Override
        public boolean equals(Object rhsObj) {
            if (this == rhsObj)
                return true;
            else if (rhsObj instanceof Column) {
                Column rhs = (Column) rhsObj;
                // The ordinal is deliberately left out of equality, so the same column at
                // different positions is still equal. Table equality depends on this when it maps
                // ordinals.
                return _name.equals(rhs._name) && _type == rhs._type;
            }
            return false;
        }

        protected Column(Column rhs) {
            this(rhs._name, rhs._type, rhs._ordinal);
        }

        /**
         * @return the column name
         */
        public String getName() {
            return _name;
        }

        /**
         * @return the DataType
         */
        public DataTypes getType() {
            return _type;
        }

        /**
         * @return the ordinal
         */
        public int getOrdinal() {
            return _ordinal;
        }

        /**
         * @param name
         * @throws IllegalArgumentException if the column name is null or invalid
         */
        private static void validateName(String name) {
            if (null == name)
                throw new IllegalArgumentException("Table column name may not be null");
            // A name must start with a letter or underscore and may then contain letters, digits,
            // underscores and dots. The dot allows qualified names such as the table.column
            // results of a join.
            if (!name.matches("[a-zA-Z_][a-zA-Z0-9_\\.]*"))
                throw new IllegalArgumentException("Column name \'" + name + "\' is invalid");
        }
    }

    /**
     * 
     * A proxy that encapsulate an AbstractList returned to the user when retrieving data for a specified Column. 
     *
     */
    private static class ColumnDataProxy extends AbstractList<Object> {
        private final RTDMTable _table;
        private final Column _columnMetadata;

        public ColumnDataProxy(RTDMTable table, Column columnMetadata) {
            _table = table;
            _columnMetadata = columnMetadata;
        }

        /**
         * The proxy reads through to the live rows. The row count and column ordinal are read on
         * every call, so later row additions are visible. Deleting the column makes the cached
         * ordinal stale.
         */
        @Override
        public Object get(int index) {
            Row row = _table._rows.get(index);
            return row._data.get(_columnMetadata._ordinal);
        }

        @Override
        public int size() {
            return _table._rows.size();
        }
    }

    /**
     * 
     * A Row is a part of a RTDMTable object and has a List of data. Each item in the data list has a value that
     * correspond to the data in a Column of the Table. Invoking methods on columnDataGet and columnDataSet on the
     * Row you may access the data contained in a specific Column of the corresponding Table
     * 
     */
    public static class Row {
        private final RTDMTable _table;
        private List<Object> _data;

        private Row(RTDMTable table) {
            _table = table;
            _data = new ArrayList<Object>();
        }

        protected Row(RTDMTable table, int nColumns) {
            _table = table;
            _data = new ArrayList<Object>(nColumns);
            for (int ndx = 0; ndx < nColumns; ++ndx) {
                _data.add(null);
            }
        }

        public Row(RTDMTable table, Row rhsRow) {
            this(table);
            for (Object rhsVal : rhsRow._data) {
                _data.add(rhsVal);
            }
        }

        /**
         * Return true if the other object is a Row, and every column of this Row is equal to the corresponding column
         * of the other Row
         * 
         * @param rhsObj
         * @return true if every column of this Row is equal to every corresponding column in the other Row
         */
        @Override
        public boolean equals(Object rhsObj) {
            if (this == rhsObj)
                return true;
            if (rhsObj == null)
                return false;

            if (rhsObj instanceof Row) {
                Row rhs = (Row) rhsObj;
                // check sizes
                if (_data.size() != rhs._data.size())
                    return false;

                // The check iterates this row's table columns and looks each one up by name in the
                // other row's table, so two rows from tables with the same names in different
                // positions can still compare equal.
                for (Column thisCol : _table._columnMetadata.values()) {
                    if (!columnEqual(thisCol, rhs))
                        return false;
                }
                // we compared all cols
                return true;
            }

            return false;
        }
        
     
        /**
         * This method has no size check, unlike equals. Every column of this row's table must
         * exist in rhs's table, or columnEqual throws, but rhs may have extra columns.
         */
        public boolean partiallyEquals(Row rhs) {
            if (this == rhs)
                return true;
            if (rhs == null)
                return false;

            for (Column thisCol : _table._columnMetadata.values()) {
                if (!columnEqual(thisCol, rhs)) {
                        return false;
                }
            }
            
            return true;
        }

        /**
         * Values are matched by column name, and each table's own ordinal is used. A missing name
         * throws RTDMException rather than returning false.
         */
        private boolean columnEqual(Column lhsColumn, Row rhsRow) {
            int thisOrdinal = lhsColumn.getOrdinal();
            Column rhsCol = rhsRow._table._columnMetadata.get(lhsColumn.getName());
            if (null == rhsCol) {
                throw new RTDMException("Column " + lhsColumn.getName() + " not found");
            }
            int rhsOrdinal = rhsCol.getOrdinal();

            Object thisData = _data.get(thisOrdinal);
            Object rhsData = rhsRow._data.get(rhsOrdinal);
            return dataEqual(thisData, rhsData);
        }

        static boolean compareByOrdinal(List<IntPair> ordinalMap, List<Object> lhsData, List<Object> rhsData) {
            // Each row must hold exactly one value per mapped column. A row of the wrong length
            // counts as unequal instead of causing an index error.
            if ((lhsData.size() != ordinalMap.size()) || (rhsData.size() != ordinalMap.size()))
                return false;

            for (IntPair curPair : ordinalMap) {
                if (!dataEqual(lhsData.get(curPair._lhs), rhsData.get(curPair._rhs)))
                    return false;
            }
            return true;
        }

        /**
         * Two nulls are equal, and a null never equals a non-null. Calendars compare by instant
         * only, so time zone and other calendar fields are ignored. Doubles go through
         * DoubleMath.equals instead of Double.equals. The Double branch casts rhs unchecked, so a
         * non-Double rhs throws ClassCastException.
         */
        static boolean dataEqual(Object lhs, Object rhs) {
            if ((null != lhs) && (null != rhs)) {
                boolean isEqual;
                if (lhs instanceof Calendar) {
                    isEqual = calendarEqual((Calendar) lhs, rhs);
                } else if (lhs instanceof Double) {
                    isEqual = DoubleMath.equals(((Double) lhs).doubleValue(), ((Double) rhs).doubleValue());
                } else
                    isEqual = lhs.equals(rhs);
                if (!isEqual)
                    return false;
            } else if (lhs != rhs)
                return false;
            return true;
        }

        static boolean calendarEqual(Calendar lhs, Object rhsObj) {
            if (!(rhsObj instanceof Calendar))
                return false;
            Calendar rhs = (Calendar) rhsObj;
            return lhs.getTimeInMillis() == rhs.getTimeInMillis();
        }

        /**
         * @return a String representation of the Row
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("{ ");
            boolean first = true;
            for (Object curObj : _data) {
                if (!first)
                    buf.append(", ");
                if (null == curObj) {
                    buf.append(curObj);
                } else if (curObj instanceof Calendar) {
                    TimeUtilities.calendarPrint(buf, (Calendar) curObj);
                } else if (curObj instanceof String) {
                    buf.append("'" + curObj + "'");
                } else {
                    buf.append(curObj);
                }
                first = false;
            }
            buf.append(" }");
            return buf.toString();
        }

        /**
         * This returns the live backing list. Adding or removing elements through it breaks the
         * rule that each row holds one value per column.
         */
        public List<Object> columnDataGet() {
            return _data;
        }

        public Object columnDataGet(String columnName) {
            Column columnMetadata = _table.findRequiredColumn(columnName);
            return columnDataGet(columnMetadata);
        }

        public Object columnDataGet(Column columnMetadata) {
            return _data.get(columnMetadata.getOrdinal());
        }

        public void columnDataSet(String columnName, Object value) {
            Column columnMetadata = _table.findRequiredColumn(columnName);
            checkType(value, columnMetadata);
            _data.set(columnMetadata.getOrdinal(), value);
        }

        /**
         * 
         * Set the value at the specified position
         * 
         * @param ordinal position
         * @param value to set
         * @param checkType true if the method needs to type check, else false
         */
        public void columnDataSet(int ordinal, Object value, boolean checkType) {
            // Without checkType the value is stored unchecked, and the caller must keep it
            // consistent with the column's type.
            if (checkType) {
                Column columnMetadata = _table.columnGet(ordinal);
                checkType(value, columnMetadata);
            }
            _data.set(ordinal, value);
        }

        /**
         * These type checks resolve the column by ordinal through a linear scan of the metadata.
         * addValue uses the current row length as the ordinal, so values must be added in ordinal
         * order and may not exceed the column count.
         */
        private void setValue(int ordinal, Object value) {
            _table.checkType(value, ordinal);
            _data.set(ordinal, value);
        }

        private void addValue(Object value) {
            _table.checkType(value, _data.size());
            _data.add(value);
        }
    }

    /**
     * 
     * Sort order specification
     *
     */
    public static class SortSpecifier {
        public enum Direction {
            ASCENDING, DESCENDING
        }

        protected final String _columnName;
        protected final Direction _direction;
        private final int _cmpMultiplier;
        private Column _colDef;

        public SortSpecifier(String columnName, Direction direction) {
            if (null == columnName)
                throw new NullPointerException();
            _columnName = columnName;
            _direction = direction;
            // The multiplier is applied to the comparator result. Any direction other than
            // ASCENDING, including null, sorts descending.
            _cmpMultiplier = (direction == Direction.ASCENDING) ? 1 : -1;
        }

        @Override
        public boolean equals(Object rhsObj) {
            if (this == rhsObj)
                return true;
            if (rhsObj == null)
                return false;

            if (rhsObj instanceof SortSpecifier) {
                SortSpecifier rhs = (SortSpecifier) rhsObj;
                // Column names are compared case-insensitively here, but table lookups through
                // findRequiredColumn are case-sensitive.
                return _columnName.equalsIgnoreCase(rhs._columnName) && _direction == rhs._direction;
            }
            return false;
        }

        public String getColumnName() {
            return _columnName;
        }

        public Direction getDirection() {
            return _direction;
        }

        public void setColumnDefinition(Column colDef) {
            _colDef = colDef;
        }

        public Column getColumnDefinition() {
            return _colDef;
        }
    }

    private static class RowComparator implements Comparator<Row> {
        private final List<SortSpecifier> _sortSpec;
        private final SASStringComparator _stringComparator;

        public RowComparator(List<SortSpecifier> sortSpec) {
            _sortSpec = sortSpec;
            _stringComparator = RTDMSASCollatorFactory.createCollator();
        }

        @Override
        public int compare(Row o1, Row o2) {
            for (SortSpecifier curSpec : _sortSpec) {
                @SuppressWarnings("unchecked")
                Comparable<Object> val1 = (Comparable<Object>) o1.columnDataGet(curSpec._colDef);
                @SuppressWarnings("unchecked")
                Comparable<Object> val2 = (Comparable<Object>) o2.columnDataGet(curSpec._colDef);

                // check for nulls
                boolean val2IsNull = val2 == null;
                int cmpVal;
                // nulls first (shortest string)
                if (val1 == null) {
                    cmpVal = val2IsNull ? 0 : -1;
                } else if (val2IsNull) {
                    cmpVal = 1;
                } else {
                    if (curSpec._colDef._type == DataTypes.STRING)
                        cmpVal = _stringComparator.compare(val1, val2);
                    else
                        cmpVal = val1.compareTo(val2);
                }

                // Later specifiers only break ties from earlier ones. Rows equal on all specifiers
                // compare 0, and Collections.sort is stable, so their existing order is kept.
                if (0 != cmpVal) {
                    return cmpVal * curSpec._cmpMultiplier;
                }
            }

            return 0;
        }

        @Override
        public boolean equals(Object rhsObj) {
            if (this == rhsObj)
                return true;
            if (rhsObj == null)
                return false;

            if (rhsObj instanceof RowComparator) {
                RowComparator rhs = (RowComparator) rhsObj;
                if (_sortSpec.size() != rhs._sortSpec.size())
                    return false;
                Iterator<SortSpecifier> it_rhs = rhs._sortSpec.iterator();

                for (SortSpecifier curSpec : _sortSpec) {
                    if (!curSpec.equals(it_rhs.next()))
                        return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Perform a consistency check on the table data This method throws if the table is inconsistent
     * @throws RDMAssertionException if the table is inconsistent
     */
    public void checkConsistency() {
        // The expected length of every row is the number of columns.
        int nextOrdinal = _columnMetadata.size();
        int rowNumber = 0;
        for (Row curRow : _rows) {
            if (curRow._data.size() != nextOrdinal) {
                throw new RDMAssertionException("Size for row number " + rowNumber + " is "
                        + curRow._data.size() + ", should be " + nextOrdinal);
            }
            rowNumber++;
        }
    }

    /**
     * Get a list of the defined columns
     * 
     * @return the list of columns
     */
    public List<Column> getColumns() {
        List<Column> retVal = new ArrayList<Column>();
        retVal.addAll(_columnMetadata.values());
        return retVal;
    }

    /**
     * 
     * Get the colum with the specified name
     * 
     * @param name of the column to search for 
     * @return Column if found, else null
     */
    public Column columnFind(String name) {
        return _columnMetadata.get(name);
    }

    /**
     *
     * Get the column with the specified name. 
     * 
     * @param name of the column to search for
     * @throws NoSuchElementException if the column is not found
     * @return the column if found
     */
    public Column columnGet(String name) {
        return findRequiredColumn(name);
    }

    /**
     *
     * Get the column at the specified ordinal. 
     * 
     * @param ordinal of the column
     * @throws NoSuchElementException if no column exists at the specified ordinal
     * @return the column if found
     */
    public Column columnGet(int ordinal) {
        return findRequiredOrdinal(ordinal);
    }

    /**
     * Delete the column with the specified name. The ordinals of the columns to the right of the deleted column are
     * decremented
     * @param name of the column to delete
     * @throws NoSuchElementException if the column does not exist
     */
    public void columnDelete(String name) {
        // Column deletion must keep ordinals dense. Columns to the right shift down by one, and
        // each row loses the element at the deleted position. Example: deleting ordinal 1 of
        // columns 0, 1 and 2 turns ordinal 2 into 1.
        Column deletedCol = findRequiredColumn(name);
        _columnMetadata.remove(name);

        // adjust the ordinal numbers of the other columns
        for (Column curCol : _columnMetadata.values()) {
            if (curCol._ordinal > deletedCol._ordinal)
                --curCol._ordinal;
        }

        // delete column from rows
        for (Row curRow : _rows) {
            // This runs after the metadata is adjusted, but it uses deletedCol's own ordinal,
            // which the loop above never changes because that column was already removed from the
            // map.
            curRow._data.remove(deletedCol._ordinal);
        }
    }

    /**
     * 
     * Add a column with the specified name, type and data. The specified data is assigned to the newly added column.
     * The new column is added with an ordinal one greater than the current maximum column ordinal
     * 
     * @param name
     * @param type
     * @param inData
     */
    public void columnAdd(String name, DataTypes type, List<? extends Object> inData) {
        verifyColumnAbsent(name);

        // Ordinals are dense, running 0..n-1, so the next ordinal equals the current column count.
        // Example: a table with columns at 0, 1 and 2 gives the new column ordinal 3.
        int nextOrdinal = _columnMetadata.size();
        Column newColumn = new Column(name, type, nextOrdinal);

        // check types
        for (Object curObj : inData) {
            checkType(curObj, newColumn);
        }

        // ok, add column
        _columnMetadata.put(name, newColumn);

        // assign data
        // this uses the supplied data up to the number of rows already in the table.
        // any leftover data is set via rowAdd()
        columnDataSet(newColumn, inData, true);
    }

    public void columnAdd(String name, DataTypes type) {
        columnAdd(name, type, new ArrayList<Object>());
    }

    /**
     * Add a String column with the specified name and data
     * 
     * @param name to call the column to add
     * @param inData is the data to populate the column with
     * @throws IllegalArgumentException on any one of the conditions below:
     * <ul>
     * <li> {@link #verifyColumnAbsent(String)}
     * <li> {@link #checkType(Object, Column)}
     * </ul>
     */
    public void columnAdd(String name, String[] inData) {
        columnAdd(name, DataTypes.STRING, Arrays.asList(inData));
    }

    /**
     * Add a Double column with the specified name and data
     * 
     * @param name to call the column to add
     * @param inData is the data to populate the column with
     * @throws IllegalArgumentException if the method asserts on any of the following methods:
     * <ul>
     * <li> {@link #verifyColumnAbsent(String)}
     * <li> {@link #checkType(Object, Column)}
     * </ul>
     */
    public void columnAdd(String name, Double[] inData) {
        columnAdd(name, DataTypes.FLOAT, Arrays.asList(inData));
    }

    /**
     * Add a Int column with the specified name and data
     * 
     * @param name to call the column to add
     * @param inData is the data to populate the column with
     * @throws IllegalArgumentException if the method asserts on any of the following methods:
     * <ul>
     * <li> {@link #verifyColumnAbsent(String)}
     * <li> {@link #checkType(Object, Column)}
     * </ul>
     */
    public void columnAdd(String name, Long[] inData) {
        columnAdd(name, DataTypes.INT, Arrays.asList(inData));
    }

    /**
     * Add a Date column with the specified name and data
     * 
     * @param name to call the column to add
     * @param inData is the data to populate the column with
     * @throws IllegalArgumentException if the method asserts on any of the following methods:
     * <ul>
     * <li> {@link #verifyColumnAbsent(String)}
     * <li> {@link #checkType(Object, Column)}
     * </ul>
     */
    public void columnAdd(String name, Calendar[] inData) {
        columnAdd(name, DataTypes.DATETIME, Arrays.asList(inData));
    }

    /**
     * Add a Boolean column with the specified name and data
     * 
     * @param name to call the column to add
     * @param inData is the data to populate the column with
     * @throws IllegalArgumentException if the method asserts on any of the following methods:
     * <ul>
     * <li> {@link #verifyColumnAbsent(String)}
     * <li> {@link #checkType(Object, Column)}
     * </ul>
     */
    public void columnAdd(String name, Boolean[] inData) {
        columnAdd(name, DataTypes.BOOLEAN, Arrays.asList(inData));
    }

    /**
     * Set the data for the specified column name.
     * 
     * @param name of the column
     * @param inData data to set
     * @throws NoSuchElementException if the column is not found
     * @throws IllegalArgumentException if the method asserts on the {@link #checkType(Object, Column)} method
     */
    public void columnDataSet(String name, List<? extends Object> inData) {
        Column columnMetadata = findRequiredColumn(name);

        // check types
        for (Object curObj : inData) {
            checkType(curObj, columnMetadata);
        }

        // ok, set data
        columnDataSet(columnMetadata, inData, false);
    }

    /**
     * Convert the specified column from its current type to the specicied target type. Conversions between BOOLEAN,
     * INT and FLOAT are supported
     * @param name of the column to convert
     * @param targetType DataTypes enumerator of the target type
     */
    public void columnDataConvert(String name, DataTypes targetType) {
        Column columnMetadata = findRequiredColumn(name);
        // Converting a column to its own type does nothing. Only BOOLEAN, FLOAT and INT columns
        // convert. Other source types throw before any row changes, and other target types throw
        // on the first non-null value, which can leave earlier rows already converted.
        if (columnMetadata.getType() == targetType)
            return;
        for (Row row : _rows) {
            row._data.set(columnMetadata._ordinal,
                    convert(row._data.get(columnMetadata._ordinal), columnMetadata._type, targetType));
        }
        columnMetadata._type = targetType;
    }

    private static Object convert(Object data, DataTypes currentType, DataTypes targetType) {

        switch (currentType) {
        case BOOLEAN:
            return convert((Boolean) data, targetType);
        case FLOAT:
            return convert((Double) data, targetType);
        case INT:
            return convert((Long) data, targetType);
        default:
            throw new DataTypeConversionUnexpectedEvaluationException("",
                    ParseTreeType.valueOf(targetType, false), ParseTreeType.valueOf(currentType, false));
        }
    }

    private static Object convert(Boolean data, DataTypes targetType) {
        if (null == data)
            return null;
        switch (targetType) {
        case BOOLEAN:
            return data;
        case FLOAT:
            return data ? new Double(1.0) : new Double(0.0);
        case INT:
            return data ? (long) 1 : (long) 0;
        default:
            throw new DataTypeConversionUnexpectedEvaluationException("",
                    ParseTreeType.valueOf(targetType, false), ParseTreeType.BOOL);
        }
    }

    private static Object convert(Long data, DataTypes targetType) {
        if (null == data)
            return null;
        switch (targetType) {
        case BOOLEAN:
            // Zero becomes false and every other value becomes true. Boolean true and false become
            // 1 and 0.
            return ((data) == 0) ? Boolean.FALSE : Boolean.TRUE;
        case FLOAT:
            return ExecutableTreeConverter.longToDouble(data);
        case INT:
            return data;
        default:
            throw new DataTypeConversionUnexpectedEvaluationException("",
                    ParseTreeType.valueOf(targetType, false), ParseTreeType.INT);
        }
    }

    private static Object convert(Double data, DataTypes targetType) {
        if (null == data)
            return null;
        switch (targetType) {
        case BOOLEAN:
            return data == 0.0 ? Boolean.FALSE : Boolean.TRUE;
        case FLOAT:
            return data;
        case INT:
            return ExecutableTreeConverter.doubleToLong(data);
        default:
            throw new DataTypeConversionUnexpectedEvaluationException("",
                    ParseTreeType.valueOf(targetType, false), ParseTreeType.FLOAT);
        }
    }

    /**
     * Rename replaces the map entry, so the column moves to the end of the LinkedHashMap's
     * iteration order even though its ordinal is kept. Code that iterates _columnMetadata.values()
     * sees the new order, while data access by ordinal is unaffected. Column is rebuilt rather
     * than mutated because _name is final, and the constructor validates the new name.
     */
    public void columnRename(String oldName, String newName) {
        Column oldCol = findRequiredColumn(oldName);
        // The new name is not checked against existing columns. If newName is already present,
        // put() replaces that column's metadata.
        _columnMetadata.remove(oldName);

        _columnMetadata.put(newName, new Column(newName, oldCol.getType(), oldCol.getOrdinal()));
    }

    /**
     * @param name of the column
     * @return a copy of the data of the requested column
     * @throws NoSuchElementException if the column is not found
     */
    public List<Object> columnDataGet(String name) {
        Column columnMetadata = findRequiredColumn(name);
        List<Object> retList = new ArrayList<Object>(_rows.size());
        for (Row curRow : _rows) {
            retList.add(curRow._data.get(columnMetadata._ordinal));
        }
        return retList;
    }

    /**
     * Use this method with discretion. The returned data has a reference to the underlying table data and is proxy that
     * protects against structural change
     * 
     * @param name of the column
     * @return AbstractList the list of data
     * @throws NoSuchElementException if the column is not found
     */
    public List<Object> columnDataGetReference(String name) {
        Column columnMetadata = findRequiredColumn(name);
        return new ColumnDataProxy(this, columnMetadata);
    }

    /**
     * Insert a row, set data if specified
     * @param inData the data at the specified position within the row
     * @return the row inserted
     * @throws IndexOutOfBoundsException if more values than columns are given
     * @throws IllegalArgumentException if a value does not match its column type
     */
    public Row rowAdd(List<? extends Object> inData) {
        Row newRow = new Row(this);

        if (null != inData) {
            // check if N > columns
            if (inData.size() > _columnMetadata.size())
                throw new IndexOutOfBoundsException();

            int curOrdinal = 0;
            for (Object curObj : inData) {
                newRow.addValue(curObj);
                ++curOrdinal;
            }
            for (; curOrdinal < _columnMetadata.size(); ++curOrdinal) {
                newRow.addValue(null);
            }
        }

        _rows.add(newRow);
        return newRow;
    }

    /**
     * Insert a row
     * @return the row inserted
     */
    public Row rowAdd() {
        return rowAdd(new ArrayList<Object>());
    }

    public int rowCount() {
        return _rows.size();
    }

    /**
     * An iterator over the rows in reverse order
     */
    public class ReverseIterator implements Iterator<Row> {
        private ListIterator<Row> _iterator;

        ReverseIterator() {
            _iterator = _rows.listIterator(_rows.size());
        }

        @Override
        public boolean hasNext() {
            return _iterator.hasPrevious();
        }

        @Override
        public Row next() {
            return _iterator.previous();
        }

        @Override
        public void remove() {
            _iterator.remove();
        }
    }

    /**
     * A cursor for navigating Table data
     */
    public class Cursor {
        private ListIterator<Row> _iterator;
        private Row _currentRow;
        private CursorLocation _location;

        Cursor() {
            _location = CursorLocation.NONE;
        }

        /**
         * @return boolean true if the first row has been found, else false
         */
        public boolean first() {
            // Each first()/last() builds a new list iterator over _rows. Changing _rows by means
            // other than this cursor's remove afterwards makes the iterator fail on its next use.
            _iterator = _rows.listIterator();
            _currentRow = _iterator.hasNext() ? _iterator.next() : null;
            _location = CursorLocation.START;
            return _currentRow != null;
        }

        /**
         * @return boolean true if the next row has been found, else false
         */
        public boolean next() {
            // A fresh cursor's first next() behaves as first(). After last(), next() yields no
            // row, because the END location blocks forward movement.
            if (null == _iterator)
                return first();
            // END and START are set only by last() and first(), and any move changes the location
            // to MIDDLE. From END, next() returns false without advancing. The same holds for
            // previous() from START.
            if (_location == CursorLocation.END) {
                // no more
                _currentRow = null;
            } else {
                // try for next row; after a backward move the iterator first returns the
                // current row again, so step past it
                Row nextRow = _iterator.hasNext() ? _iterator.next() : null;
                if (null != nextRow && nextRow == _currentRow) {
                    nextRow = _iterator.hasNext() ? _iterator.next() : null;
                }
                _currentRow = nextRow;
                _location = CursorLocation.MIDDLE;
            }
            return _currentRow != null;
        }

        /**
         * @return boolean true if the last row has been found, else false
         */
        public boolean last() {
            _iterator = _rows.listIterator(_rows.size());
            _currentRow = _iterator.hasPrevious() ? _iterator.previous() : null;
            _location = CursorLocation.END;
            return _currentRow != null;
        }

        /**
         * @return boolean true if the previous row has been found, else false
         */
        public boolean previous() {
            // A fresh cursor's first previous() behaves as last().
            if (null == _iterator)
                return last();
            if (_location == CursorLocation.START) {
                // no more
                _currentRow = null;
            } else {
                // try for previous row; after a forward move the iterator first returns the
                // current row again, so step past it
                Row prevRow = _iterator.hasPrevious() ? _iterator.previous() : null;
                if (null != prevRow && prevRow == _currentRow) {
                    prevRow = _iterator.hasPrevious() ? _iterator.previous() : null;
                }
                _currentRow = prevRow;
                _location = CursorLocation.MIDDLE;
            }
            return _currentRow != null;
        }

        /**
         * Remove the current row
         */
        public void remove() {
            // current() throws NoSuchElementException when no row is selected, so remove is
            // refused before the iterator is touched. After removal _currentRow is null, and
            // removing twice in a row throws.
            current();
            _iterator.remove();
            _currentRow = null;
        }

        /**
         * @return the Row the cursor is currently on
         * @throws NoSuchElementException if no row is current
         */
        public Row current() {
            if (null == _currentRow) {
                throw new NoSuchElementException();
            }
            return _currentRow;
        }
    }

    private enum CursorLocation {
        NONE, MIDDLE, START, END
    }

    /**
     * @return an iterator over the rows
     */
    @Override
    public Iterator<Row> iterator() {
        return _rows.iterator();
    }

    /**
     * @return an iterator over the rows in reverse order
     */
    public Iterator<Row> reverseIterator() {
        return new ReverseIterator();
    }

    /**
     * Create and return a cursor pointing to the start of the sequence
     * @return a new cursor on this table
     */
    public Cursor cursor() {
        return new Cursor();
    }

    /**
     * @return the table's own cursor
     */
    public Cursor currentCursor() {
        return _cursor;
    }

    /**
     * @return the number of rows in the table
     */
    public int count() {
        return _rows.size();
    }

    /**
     * Sort the table in place based on the parameters from byClause
     * 
     * @param byClause a list of column names optionally followed by keywords
     * ASCENDING or DESCENDING where ASCENDING is the default value
     * @throws RTDMException if the clause cannot be tokenized
     */
    public void sort(String byClause) {
        try {
            List<SortSpecifier> sortSpec = splitByClause(byClause);
            sort(sortSpec);
        } catch (antlr.TokenStreamException e) {
            throw new RTDMException(e);
        } catch (antlr.CharStreamException e) {
            throw new RTDMException(e);
        }
    }

    /**
     * Sorts the table in place based on the parameters from sortSpec
     * 
     * @param sortSpec specifies the SortSpecifiers by which to sort the table
     */
    public void sort(List<SortSpecifier> sortSpec) {
        // Resolving the columns first attaches a Column to each specifier, which RowComparator
        // needs. An unknown name throws NoSuchElementException before any row moves.
        validateSortSpecifiers(sortSpec);
        Collections.sort(_rows, new RowComparator(sortSpec));
    }

    /**
     * Returns a string representation of the table
     */
    @Override
    public String toString() {
        ByteArrayOutputStream byteStrm = new ByteArrayOutputStream();
        PrintStream strm = new PrintStream(byteStrm);
        strm.println("RTDMTable Start");

        Column[] orderedValues = _columnMetadata.values().toArray(new Column[0]);

        Comparator<Column> ordinalComparator = new Comparator<Column>() {
            public int compare(Column o1, Column o2) {
                if (o1 == o2)
                    return 0;
                if (o1 == null)
                    return -1;
                if (o2 == null)
                    return 1;
                // Sorting by ordinal prints the columns in stored data order, not in map order,
                // which can differ after a rename.
                return o1._ordinal - o2._ordinal;
            }
        };

        Arrays.sort(orderedValues, ordinalComparator);

        for (Column curCol : orderedValues) {
            strm.println("Col " + curCol._name + ": " + curCol._type + ", ordinal=" + curCol._ordinal);
        }

        int rowNumber = 0;
        Iterator<Row> it = iterator();
        while (it.hasNext()) {
            Row curRow = it.next();
            ++rowNumber;
            strm.print("R " + rowNumber);
            strm.print(curRow.toString());
        }

        strm.println("RTDMTable End");
        return byteStrm.toString();
    }

    public void delete(SymbolTable symbolTable, String tableName, EventInfo eventInfo, String whereClause,
            Logger logger) {
        symbolTable.pushScope(SymbolTable.ScopeType.LocalBlock);
        try {
            // Create predicate for where clause
            WherePredicate wherePredicate = new WherePredicate(whereClause, symbolTable, tableName, eventInfo, logger);

            // FilterIterator.remove() removes the row most recently returned by next(), so this
            // loop deletes exactly the rows matching the where clause. The pushed scope keeps the
            // table's column variables local and is popped even if compilation fails.
            FilterIterator iterator = new FilterIterator(iterator(), wherePredicate);
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        } finally {
            symbolTable.popScope();
        }
    }

    public void deleteTopN(long nSelect) {
        Iterator<Row> it = iterator();
        // The count check runs after hasNext, so nSelect is decremented only while rows remain.
        // Zero or a negative nSelect deletes nothing. A count larger than the table deletes every
        // row.
        while (it.hasNext() && nSelect-- > 0) {
            it.next();
            it.remove();
        }
    }

    public void deleteBottomN(long nSelect) {
        Iterator<Row> it = reverseIterator();
        // Deleting runs from the last row backward through the ReverseIterator, and remove() goes
        // through its ListIterator.
        while (it.hasNext() && nSelect-- > 0) {
            it.next();
            it.remove();
        }
    }

    public RTDMTable select(SymbolTable symbolTable, String tableName, EventInfo eventInfo, String columnsClause,
            String whereClause, Logger logger) {
        symbolTable.pushScope(SymbolTable.ScopeType.LocalBlock);
        try {

            // Create predicate for where clause
            WherePredicate wherePredicate = new WherePredicate(whereClause, symbolTable, tableName, eventInfo, logger);

            return _select(wherePredicate, columnsClause);
        } finally {
            symbolTable.popScope();
        }
    }

    /*
     * ColumnMap maps each item in the Columns Clause to its TableColumnInfo
     */
    public static abstract class ColumnMap {

        private final Map<String, TableColumnInfo> _columnMap = new HashMap<String, TableColumnInfo>();

        public ColumnMap(String columnsClause, Map<String, Column> columnMetadata, SymbolTable symbolTable) {
            try {
                // "*" selects every column with its original ordinal. Any other clause is parsed
                // into entries numbered from 0 in clause order.
                if (columnsClause.equals("*")) {
                    addAllColumnsForTable(columnMetadata, 0);
                } else
                    splitColumnsClause(symbolTable, columnsClause, true);
            } catch (antlr.TokenStreamException e) {
                throw new RTDMException("Invalid columns clause", e);
            }
        }

        public ColumnMap(TableInfo[] tableInfo, String columnsClause, SymbolTable symbolTable) {
            try {
                if (columnsClause.equals("*")) {
                    CaseInsensitiveSet tableNames = new CaseInsensitiveSet();
                    // Column clause of "*" and a table (name) joined to itself is prohibited.
                    // Table names are compared case-insensitively.
                    for (TableInfo curTable : tableInfo) {
                        // With "*" each table's column names are used unqualified. Joining a table
                        // to itself would therefore repeat names, which is rejected here. Names
                        // are compared case-insensitively.
                        if (tableNames.contains(curTable._tableName)) {
                            throw new RuntimeException(
                                    "'*' not allowed for the columns clause when joining a table to itself");
                        }
                        tableNames.add(curTable._tableName);
                    }

                    // Add all columns of every table, ordinals following one another
                    int startOrdinal = 0;
                    // The tables' columns are placed one after another. Example: tables with 3 and
                    // 2 columns give ordinals 0-2 and 3-4. A name shared by two different tables
                    // keeps only the later entry in _columnMap, because it is a HashMap keyed by
                    // name.
                    for (TableInfo curTable : tableInfo) {
                        addAllColumnsForTable(curTable._table._columnMetadata, startOrdinal);
                        startOrdinal += curTable._table._columnMetadata.size();
                    }
                } else {
                    splitColumnsClause(symbolTable, columnsClause, true);
                }
            } catch (antlr.TokenStreamException e) {
                throw new RTDMException("Invalid columns clause", e);
            }
        }

        private void addAllColumnsForTable(Map<String, Column> columnMetadata, int startOrdinal) {
            for (Column curCol : columnMetadata.values()) {
                String colName = curCol.getName();
                int ordinal = startOrdinal + curCol.getOrdinal();
                _columnMap.put(colName, new TableColumnInfo(colName, ordinal));
            }
        }

        public void validateForSelect(RTDMTable srcTable) {
            for (TableColumnInfo curInfo : _columnMap.values()) {
                curInfo.validateForSelect(srcTable);
            }
        }

        public void validateForJoin(TableInfo[] tableInfo, SymbolTable symbolTable) {
            ParseTreeCompileContext compileContext = new ParseTreeCompileContext(symbolTable,
                    ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.INVALID);

            for (TableColumnInfo curColInfo : _columnMap.values()) {
                curColInfo.validateForJoin(tableInfo, this, symbolTable, compileContext);
            }
        }

        public boolean unqualifiedNameConflicts(TableColumnInfo inputColInfo, String unqualifiedName) {
            for (TableColumnInfo curColInfo : _columnMap.values()) {
                if (curColInfo == inputColInfo)
                    continue;
                String curName = curColInfo.getName();
                // Only the part after the first dot is compared, so "a.x" and "b.x" conflict on
                // "x".
                if (curName.contains(".")) {
                    curName = curName.substring(curName.indexOf(".") + 1);
                }
                if (curName.equals(unqualifiedName))
                    return true;
            }
            return false;
        }

        public RTDMTable createResultTable() {
            RTDMTable retVal = new RTDMTable();

            Map<String, Column> columnMetadata = retVal._columnMetadata;

            // The result table's columns get the ColumnMap ordinals directly. Those must be dense,
            // from 0 to size-1, or Row.setValue and findRequiredOrdinal later fail.
            for (TableColumnInfo curInfo : _columnMap.values()) {
                int ordinal = curInfo.getOrdinal();
                columnMetadata.put(curInfo.getName(),
                        new Column(curInfo.getName(), curInfo.getDataType(), ordinal));
            }

            return retVal;
        }

        public void addResultRow(RTDMTable outputTable, Row inputRow, ParseTreeExecutionContext execCxt) {
            // The output row is pre-filled with one null per mapped column, so setValue can write
            // the ordinals in any order.
            Row outputRow = new Row(outputTable, _columnMap.values().size());
            setRowValues(inputRow, execCxt, outputRow);
            outputTable._rows.add(outputRow);
        }

        private void setRowValues(Row inputRow, ParseTreeExecutionContext execCxt, Row outputRow) {
            for (TableColumnInfo curInfo : _columnMap.values()) {

                Object value = evaluate(inputRow, curInfo, execCxt);

                int ordinal = curInfo.getOrdinal();

                outputRow.setValue(ordinal, value);
            }
        }

        public abstract Object evaluate(Row inputRow, TableColumnInfo colInfo, ParseTreeExecutionContext execCxt);

        private void splitColumnsClause(SymbolTable symbolTable, String columnsClause, boolean compileComputedColumns)
                throws antlr.TokenStreamException {
            splitColumnsClause(_columnMap, symbolTable, columnsClause, compileComputedColumns);
        }

        public static void splitColumnsClause(Map<String, TableColumnInfo> columnMap,
                SymbolTable symbolTable, String columnsClause, boolean compileComputedColumns)
                throws antlr.TokenStreamException {
            String errorMsg = "Invalid columns clause";

            ParseTreeCompileContext compileContext = new ParseTreeCompileContext(symbolTable,
                    ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.INVALID);

            // A terminating ';' is appended so that the last entry ends with the entry terminator
            // token like every other entry.
            columnsClause = columnsClause.trim();
            if (!columnsClause.endsWith(";"))
                columnsClause += ";";
            ANTLRStringStream inStrm = new ANTLRNoCaseStringStream(columnsClause);
            SASDSLexer lexer = new SASDSLexer(inStrm);

            SimpleTokenSource tokenSource = null;

            // Parse Algorithm...
            // One column name or computed column (name followed by an expression) per entry
            // Each entry ends at the entry terminator token

            int columnOrdinal = 0; // This assumes there is no established ordinal. OK if new table.
            // The parser state machine: BEGIN expects a column name. ID expects either the entry
            // terminator, which gives a plain column, or assignment, which starts an expression.
            // ASSIGNMENT collects tokens up to the terminator. A duplicate name anywhere throws.
            String curID = null;
            State curState = State.BEGIN;
            Token curTok = lexer.nextToken();
            // Up to the end of the token stream
            while (curTok.getType() != Token.EOF) {
                switch (curState) {
                case BEGIN:
                    // Tok ID
                    if (curTok.getType() == SASDSLexer.ID) {
                        curID = curTok.getText();
                        curState = State.ID;
                    } else {
                        throw new RTDMException(errorMsg);
                    }
                    break;

                case ID:
                    // Tok assignment or entry terminator
                    if (curTok.getType() == SASDSLexer.ASSIGN) {
                        tokenSource = new SimpleTokenSource();
                        curState = State.ASSIGNMENT;
                    } else if (curTok.getType() == SASDSLexer.SEMI) {
                        if (columnMap.containsKey(curID))
                            throw new RTDMException("Columns clause contains duplicate entry '" + curID
                                    + "'");
                        columnMap.put(curID, new TableColumnInfo(curID, columnOrdinal));
                        ++columnOrdinal;

                        curID = null;
                        curState = State.BEGIN;
                    } else {
                        throw new RTDMException(errorMsg);
                    }
                    break;

                case ASSIGNMENT:
                    // Collect expression tokens until the entry terminator
                    if (curTok.getType() == SASDSLexer.SEMI) {
                        if (columnMap.containsKey(curID))
                            throw new RTDMException("Columns clause contains duplicate entry '" + curID
                                    + "'");
                        // When compileComputedColumns is false, the column is recorded with a null
                        // tree, and the tokens are collected but not compiled.
                        ExecutableTree parseTree = null;
                        // Compile Expr
                        if (compileComputedColumns) {
                            // An assignment with nothing after it is an error. The terminator is
                            // appended so the compiler sees a complete statement.
                            if (tokenSource.isEmpty())
                                throw new RTDMException(errorMsg);
                            tokenSource.addToken(curTok);
                            parseTree = RTDMCompiler.compileExpression(tokenSource, compileContext, ParseTreeType.ANY);
                        }
                        columnMap.put(curID, new TableColumnInfo(curID, parseTree, columnOrdinal));
                        ++columnOrdinal;

                        curID = null;
                        tokenSource = null;
                        curState = State.BEGIN;
                    } else {
                        tokenSource.addToken(curTok);
                     }
                    break;
                default:
                    throw new RDMAssertionException("Invalid state");
                }

                curTok = lexer.nextToken();
            }

            // A leftover token source means an assignment never reached its terminator.
            if (null != tokenSource)
                throw new RTDMException(errorMsg);
        }
    }

    /*
     * Select: pare down the table and perform list operations
     */
    private RTDMTable _select(WherePredicate wherePredicate, String columnsClause) {

        ColumnMap colMap = new ColumnMap(columnsClause, _columnMetadata, wherePredicate.getSymbolTable()) {

            @Override
            public Object evaluate(Row inputRow, TableColumnInfo colInfo, ParseTreeExecutionContext execCxt) {
                return colInfo.evaluateForSelect(inputRow, execCxt);
            }
        };

        // Columns are validated before any row is read, so an invalid clause fails without
        // producing partial output.
        colMap.validateForSelect(this);

        RTDMTable resultTable = colMap.createResultTable();
        FilterIterator iterator = new FilterIterator(iterator(), wherePredicate);
        while (iterator.hasNext()) {
            // The where predicate has already loaded this row's values into the symbol-table
            // variables when it accepted the row. Computed columns are evaluated with that same
            // execution context and see those values.
            Row inputRow = (Row) iterator.next();
            colMap.addResultRow(resultTable, inputRow, wherePredicate.getExecContext());
        }
        return resultTable;
    }

    /**
     * Union the left hand side table with the right hand side table, store the result in dest Dest must be lhsTable or
     * rhsTable or a new table
     * <p>
     * Restrictions: table union requires both left hand side and right hand side tables to have columns of the same
     * name and same type.
     * 
     * @param dest the table receiving the result
     * @param rhsTable the right hand side table for this table to Union with
     * @param removeDuplicates true if the resulting table should only contain unique rows
     */
    public void union(RTDMTable dest, RTDMTable rhsTable, boolean removeDuplicates) {
        RTDMTable lhsTable = this;
        // The destination is matched by reference. When dest is one of the operands, the other
        // table's rows are appended in place. Any other dest is cleared and rebuilt.
        if (dest == lhsTable) {
            // validates that column names and types match
            UnionOrdinalMap ordinalMap = new UnionOrdinalMap(lhsTable, rhsTable);
            unionInPlace(lhsTable, rhsTable, ordinalMap, removeDuplicates);
        } else if (dest == rhsTable) {
            // rhs == dest
            UnionOrdinalMap ordinalMap = new UnionOrdinalMap(rhsTable, lhsTable);
            unionInPlace(rhsTable, lhsTable, ordinalMap, removeDuplicates);
        } else {
            // new table
            unionToNewTable(dest, lhsTable, rhsTable, removeDuplicates);
        }
    }

    private static void unionInPlace(RTDMTable lhsTable, RTDMTable rhsTable, UnionOrdinalMap ordinalMap,
            boolean removeDuplicates) {
        int nCols = lhsTable._columnMetadata.values().size();

        Row lhsRow;
        for (Row rhsRow : rhsTable._rows) {
            // With removeDuplicates, each candidate row is checked against every row already in
            // the target, including rows added earlier in this loop. The cost is quadratic in row
            // count. Duplicates already present in the target are not removed.
            if (!removeDuplicates || (!lhsTable.containsRow(rhsRow))) {
                if (ordinalMap._dataOrderEqual) {
                    lhsRow = new Row(lhsTable, rhsRow);
                } else {
                    lhsRow = new Row(lhsTable, nCols);
                    for (Column lhsCol : lhsTable._columnMetadata.values()) {
                        // This maps target ordinals to source ordinals when the two tables list
                        // the same columns in different positions. Example: the target has (a=0,
                        // b=1) and the source has (b=0, a=1), so the mapping is [1,0].
                        Object rhsData = rhsRow._data.get(ordinalMap._left2rightOrdinalMapping[lhsCol._ordinal]);
                        lhsRow._data.set(lhsCol._ordinal, rhsData);
                    }
                }
                lhsTable._rows.add(lhsRow);
            }
        }
    }

    /**
     * @param row
     * @return true if the this table's collection of Rows contains the specified row
     */
    private boolean containsRow(Row row) {
        for (Row curRow : _rows) {
            if (row.equals(curRow))
                return true;
        }
        return false;
    }

    private static void unionToNewTable(RTDMTable dest, RTDMTable lhsTable, RTDMTable rhsTable,
            boolean removeDuplicates) {
        // dest is reset, so any earlier content and columns are discarded. Its columns are a copy
        // of lhs's. The lhs rows are then added through an identity mapping, which also applies
        // removeDuplicates within lhs itself.
        dest.initialize();
        copyMetadata(lhsTable, dest);

        // tablecopy left hand data
        UnionOrdinalMap ordinalMap = new UnionOrdinalMap(dest);
        unionInPlace(dest, lhsTable, ordinalMap, removeDuplicates);

        // apply table union with rhs to dest table
        ordinalMap = new UnionOrdinalMap(dest, rhsTable);
        unionInPlace(dest, rhsTable, ordinalMap, removeDuplicates);
    }

    private static class UnionOrdinalMap {
        public final int[] _left2rightOrdinalMapping;
        public final boolean _dataOrderEqual;

        protected UnionOrdinalMap(RTDMTable tbl) {
            int nCols = tbl._columnMetadata.values().size();
            _left2rightOrdinalMapping = new int[nCols];
            for (Column curCol : tbl._columnMetadata.values()) {
                _left2rightOrdinalMapping[curCol._ordinal] = curCol._ordinal;
            }
            _dataOrderEqual = true;
        }

        protected UnionOrdinalMap(RTDMTable lhsTable, RTDMTable rhsTable) {

            int nCols = lhsTable._columnMetadata.values().size();
            // A union requires the same column count, the same names and the same types on both
            // sides. Positions may differ.
            if (nCols != rhsTable._columnMetadata.size()) {
                throw new RTDMException("Table Union: number of columns in tables not equal");
            }

            _left2rightOrdinalMapping = new int[nCols];
            for (Column lhsCol : lhsTable._columnMetadata.values()) {
                Column rhsCol = rhsTable._columnMetadata.get(lhsCol._name);
                if (null == rhsCol)
                    throw new RTDMException("Table Union: column \'" + lhsCol.getName()
                            + "\' does not exist in right hand table");
                if (lhsCol._type != rhsCol._type)
                    throw new RTDMException("Table Union: types not equal for column " + lhsCol.getName());
                _left2rightOrdinalMapping[lhsCol._ordinal] = rhsCol._ordinal;
            }
            // When every column sits at the same position in both tables, rows are copied whole
            // instead of column by column.
            boolean dataOrderEqual = true;
            for (int ndx = 0; ndx < nCols; ++ndx) {
                if (_left2rightOrdinalMapping[ndx] != ndx) {
                    dataOrderEqual = false;
                    break;
                }
            }
            _dataOrderEqual = dataOrderEqual;
        }
    };

    /**
     * Returns a table containing the names and values of a table joined to the specified other table based on a
     * condition
     * @param tableName name of the current table
     * @param rhsTable the table to join with the current table
     * @param rhsTableName table name for the rhs table
     * @param eventInfo parameters the join is executed against.
     * @param columnsClause specifies which columns to include in the result
     *            <p>
     *            columnsClause = { expression | column-name | '*' ( ',' expression | column-name)}
     * @param onClause specifies a conditional on which the join is performed
     *            <p>
     *            onClause = { '*' | conditional-expression}
     * @param logger
     * @return a new table of rows that has column names as specified in columnsClause and data applicable to the join
     *         specified
     * @throws NoSuchElementException if a column is not found
     */
    public RTDMTable innerJoin(SymbolTable symbolTable, String tableName, RTDMTable rhsTable,
            String rhsTableName, EventInfo eventInfo, String columnsClause, String onClause, Logger logger) {

        TableInfo[] tableInfo = { new TableInfo(this, tableName), new TableInfo(rhsTable, rhsTableName) };

        return innerJoin(symbolTable, tableInfo, eventInfo, columnsClause, onClause, logger);
    }

    protected static class TableInfo {
        private final RTDMTable _table;
        private final String _tableName;

        TableInfo(RTDMTable table, String tableName) {
            _table = table;
            _tableName = tableName;
        }

        public RTDMTable getTable() {
            return _table;
        }

        public String getTableName() {
            return _tableName;
        }
    }

    // Joins any number of tables; the on clause is evaluated for every combination of rows.
    private static RTDMTable innerJoin(SymbolTable symbolTable, TableInfo[] tableInfo,
            EventInfo eventInfo, String columnsClause, String onClause, Logger logger) {

        // An empty table list is refused before any scope is pushed.
        if ((0 == tableInfo.length))
            throw new RDMAssertionException("Invalid table array in innerJoin()");

        symbolTable.pushScope(SymbolTable.ScopeType.LocalBlock);
        try {
            return _innerJoin(symbolTable, tableInfo, eventInfo, columnsClause, onClause, logger);
        } finally {
            symbolTable.popScope();
        }
    }

    private static RTDMTable _innerJoin(SymbolTable symbolTable, TableInfo[] tableInfo,
            EventInfo eventInfo, String columnsClause, String onClause, Logger logger) {

        // Every table's columns are registered as "table.column" variables before the columns
        // clause and the on clause are compiled, so both can refer to them.
        for (TableInfo curTableInfo : tableInfo) {
            augmentSymbolTable(symbolTable, curTableInfo._table, curTableInfo._tableName);
        }

        // ColumnMap is Map of TableColumnInfo
        ColumnMap colMap = new ColumnMap(tableInfo, columnsClause, symbolTable) {

            @Override
            public Object evaluate(Row inputRow, TableColumnInfo colInfo, ParseTreeExecutionContext execCxt) {
                return colInfo.evaluateForJoin(execCxt);
            }
        };

        colMap.validateForJoin(tableInfo, symbolTable);

        RTDMTable resultTable = colMap.createResultTable();

        // An on clause of "*" means every combination of rows is kept, a cross product.
        if (onClause.equals("*"))
            onClause = "true";

        ExecutableTree onParseTree = RTDMCompiler.compileExpression(onClause, new ParseTreeCompileContext(
                symbolTable, ParseTreeCompileContext.WriteOperations.INVALID,
                ParseTreeCompileContext.MultiStatement.INVALID), ParseTreeType.BOOL);

        ParseTreeExecutionContext execContext = new ParseTreeExecutionContext(symbolTable, eventInfo, logger);

        // Null-valued variables are not allowed in equality comparisons here. A null comparison
        // raises NullValueEvaluationException, which evaluateConditionalClause treats as false, so
        // rows with nulls in the compared columns never join.
        execContext.setAllowNullValuedVariableEqualityComparison(false);

        // Will recurse based on number of tables
        int tableNdx = 0;
        _innerJoin(resultTable, tableInfo, tableNdx, symbolTable, onParseTree, execContext, colMap);
        return resultTable;
    }

    /**
     * This is a nested loop, one level per table. Each level loads its row into the table's
     * variables and then recurses. The on clause runs once per full combination, so the cost is
     * the product of the row counts.
     */
    private static void _innerJoin(RTDMTable resultTable, TableInfo[] tableInfo, int tableNdx,
            SymbolTable symbolTable, ExecutableTree onParseTree, ParseTreeExecutionContext execContext,
            ColumnMap colMap) {

        if (tableNdx >= tableInfo.length)
            throw new RDMAssertionException("Invalid table index in innerJoin()");

        TableInfo curTableInfo = tableInfo[tableNdx];

        ColumnVariableList colVarList = new ColumnVariableList(symbolTable, curTableInfo._table,
                curTableInfo._tableName);
        for (Row curRow : curTableInfo._table) {
            // For column data in curRow, set matching variables
            colVarList.setRowValues(curRow);

            // Recurse or (if complete) evaluate and add row
            if ((tableNdx + 1) < tableInfo.length) {
                _innerJoin(resultTable, tableInfo, tableNdx + 1, symbolTable, onParseTree, execContext, colMap);
            } else {
                if (evaluateConditionalClause(onParseTree, execContext)) {
                    // Process next result row
                    colMap.addResultRow(resultTable, null, execContext);
                }
            }
        }
    }

    /**
     * Predicate specific for the where clause in a table operation
     */
    private class WherePredicate implements Predicate {
        private final SymbolTable _symbolTable;
        private final String _tableName;
        private final ExecutableTree _parseTree;
        private final ParseTreeExecutionContext _execContext;
        private final ColumnVariableList _colVarList;

        /**
         * The where clause runs once per row against variables named "table.column". A null or "*"
         * clause matches every row.
         */
        WherePredicate(String whereClause, SymbolTable symbolTable, String tableName, EventInfo eventInfo, Logger logger) {
            _tableName = tableName;
            _symbolTable = symbolTable;
            // Augment symbol table
            augmentSymbolTable(_symbolTable, RTDMTable.this, _tableName);

            // Point table variables at table
            _colVarList = new ColumnVariableList(symbolTable, RTDMTable.this, tableName);

            // Parse where clause
            if (null == whereClause || whereClause.equals("*"))
                whereClause = "true";

            _parseTree = RTDMCompiler.compileExpression(whereClause, new ParseTreeCompileContext(_symbolTable,
                    ParseTreeCompileContext.WriteOperations.INVALID,
                    ParseTreeCompileContext.MultiStatement.INVALID), ParseTreeType.BOOL);

            _execContext = new ParseTreeExecutionContext(_symbolTable, eventInfo, logger);
            _execContext.setAllowNullValuedVariableEqualityComparison(false);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.apache.commons.collections.Predicate#evaluate(java.lang.Object)
         */
        public boolean evaluate(Object arg0) {
            Row curRow = (Row) arg0;

            // Set variable values
            _colVarList.setRowValues(curRow);
            // Execute parse tree expression and return result
            return evaluateConditionalClause(_parseTree, _execContext);
        }

        public SymbolTable getSymbolTable() {
            return _symbolTable;
        }

        public ParseTreeExecutionContext getExecContext() {
            return _execContext;
        }
    }

    private static boolean evaluateConditionalClause(ExecutableTree parseTree,
            ParseTreeExecutionContext execContext) {
        // Execute parse tree expression and return result
        try {
            Object o = parseTree.exec(execContext);
            Boolean ret;
            // The clause is compiled as BOOL, but numeric results are also accepted: 0 is false
            // and anything else is true. A result of any other type fails at the Boolean cast.
            if (o instanceof Long) {
                ret = ((Long) o) == 0 ? Boolean.FALSE : Boolean.TRUE;
            } else if (o instanceof Integer) {
                ret = ((Integer) o) == 0 ? Boolean.FALSE : Boolean.TRUE;
            } else {
                ret = (Boolean) o; // compiled as BOOL, so the result is expected to be Boolean
            }
            return ret;
            
        } catch (NullValueEvaluationException ex) {

            if(_logger.isTraceEnabled()) {
                _logger.trace("Table conditional evaluated to <missing>: " + parseTree.getExpression());
            }
            return Boolean.FALSE;
        }
    }

    public RTDMTable selectTopN(long nSelect) {
        RTDMTable retVal = new RTDMTable();
        copyMetadata(this, retVal);

        Row srcRow;
        Row newRow;
        Iterator<Row> it = iterator();
        while (it.hasNext() && nSelect-- > 0) {
            srcRow = it.next();
            newRow = new Row(retVal);
            // The values are copied into a new Row through addValue, so each value is type-checked
            // against the copied metadata. The values themselves are shared, not cloned.
            for (Object curObj : srcRow._data) {
                newRow.addValue(curObj);
            }
            retVal._rows.add(newRow);
        }
        return retVal;
    }

    public RTDMTable selectBottomN(long nSelect) {
        RTDMTable retVal = new RTDMTable();
        copyMetadata(this, retVal);

        // The rows are read from the end backward and pushed onto a stack, so popping them
        // restores the original top-to-bottom order. Example: with rows 1-5 and n=2, the result is
        // rows 4 and 5, in that order.
        Stack<Row> rowStack = new Stack<Row>();
        Row srcRow;
        Row newRow;
        Iterator<Row> it = reverseIterator();
        while (it.hasNext() && nSelect-- > 0) {
            srcRow = it.next();
            newRow = new Row(retVal);
            for (Object curObj : srcRow._data) {
                newRow.addValue(curObj);
            }
            rowStack.push(newRow);
        }
        while (!rowStack.empty()) {
            retVal._rows.add(rowStack.pop());
        }

        return retVal;
    }

    /**
     * Writes a column's values into every existing row. With isNewColumn the value is inserted at
     * the column's ordinal, which only works because columnAdd gives a new column the ordinal
     * equal to the current column count, so the insert lands at the end of each row. Values beyond
     * the existing row count create new rows through rowAdd(). Example: a table of 2 rows given 4
     * values keeps values 0 and 1 in the existing rows and adds two rows holding values 2 and 3.
     */
    private void columnDataSet(Column col, List<? extends Object> inData, boolean isNewColumn) {
        // assume: col created and column meta data is complete
        // max rows = max(current rows, varray.length)
        int rowNumber = 0;
        for (Row curRow : _rows) {
            Object val;
            // An input list shorter than the row count leaves the remaining rows null in this
            // column.
            if (rowNumber >= inData.size()) {
                val = null;
            } else {
                val = inData.get(rowNumber);
            }

            // When replacing, set() keeps the row length unchanged. add() shifts the row right by
            // one, and that is the only path by which a row grows to match a new column.
            if (isNewColumn)
                curRow._data.add(col._ordinal, val);
            else
                curRow._data.set(col._ordinal, val);
            ++rowNumber;
        }

        // Rows created here come from rowAdd(), which pads every column with null, so the set()
        // below always finds a slot. Existing rows that have no matching input value get null
        // instead.
        for (; rowNumber < inData.size(); ++rowNumber) {
            Row newRow = rowAdd();
            newRow._data.set(col._ordinal, inData.get(rowNumber));
        }
    }

    /**
     * find column by ordinal
     * 
     * @return column
     * @throws NoSuchElementException if column does not exist
     */
    private Column findRequiredOrdinal(int ordinal) {
        Column foundCol = null;
        for (Column curCol : _columnMetadata.values()) {
            if (curCol._ordinal == ordinal) {
                foundCol = curCol;
                break;
            }
        }
        if (null == foundCol) {
            throw new NoSuchElementException("Column with ordinal " + ordinal + " not found");
        }
        return foundCol;
    }

    /**
     * Return the column meta data for name
     * @throws NoSuchElementException if the column does not exist
     */
    public Column findRequiredColumn(String name) {
        if (!_columnMetadata.containsKey(name))
            throw new NoSuchElementException("Column '" + name + "' not found");
        return _columnMetadata.get(name);
    }

    /**
     * If the named column does not already exist in the table, the method returns normally, if the column exists, an
     * exception is thrown
     * 
     * @param name of the column to search for
     * 
     * @throws IllegalArgumentException if the column does exist
     */
    protected void verifyColumnAbsent(String name) {
        if (_columnMetadata.containsKey(name)) {
            throw new IllegalArgumentException("Column \'" + name + "\' already exists");
        }
    }

    /**
     * @param data
     * @param ordinal
     * @throws IllegalArgumentException on type check and value fail
     */
    private void checkType(Object data, int ordinal) {
        checkType(data, findRequiredOrdinal(ordinal));
    }

    /*
     * Allow null; otherwise the data must match the column type.
     */
    private static void checkType(Object data, Column col) {
        // Null is always allowed. Otherwise the Java class must match exactly: STRING→String,
        // BOOLEAN→Boolean, DATETIME→Calendar, FLOAT→Double, INT→Long. Integer, for example, is
        // rejected for INT.
        if (null == data)
            return;

        DataTypes expectedType = col._type;
        boolean error = false;

        if (expectedType == DataTypes.STRING) {
            error = !(data instanceof String);
        } else if (expectedType == DataTypes.BOOLEAN) {
            error = !(data instanceof Boolean);
        } else if (expectedType == DataTypes.DATETIME) {
            error = !(data instanceof Calendar);
        } else if (expectedType == DataTypes.FLOAT) {
            error = !(data instanceof Double);
        } else if (expectedType == DataTypes.INT) {
            error = !(data instanceof Long);
        } else {
            throw new RDMAssertionException("Unexpected type " + expectedType.value());
        }

        if (error) {
            throw new IllegalArgumentException("Row data at ordinal " + col.getOrdinal() + " should be " + expectedType.value() +
                   ", is " + data.getClass().getName());
        }
    }

    /**
     * Copy the meta data from source to destination
     * @param source the source of the columns
     * @param destination the table to receive the columns
     */
    private static void copyMetadata(RTDMTable source, RTDMTable destination) {
        for (Column curCol : source._columnMetadata.values()) {
            // Each Column is copied, so later ordinal changes in one table do not affect the
            // other. Ordinals and iteration order are kept.
            destination._columnMetadata.put(curCol.getName(), new Column(curCol));
        }
    }

    private static void augmentSymbolTable(SymbolTable inSymbols, RTDMTable table, String tableName) {
        for (Column curCol : table._columnMetadata.values()) {
            inSymbols.put(new Variable(tableName + "." + curCol.getName(), curCol.getType(), false));
        }
    }

    /*
     * ColumnVariableList is a convenience class of a list of Entry objects where the Entry object is a struct
     * containing a column-variable list entry.
     */
    private static class ColumnVariableList {
        private final List<Entry> _data = new ArrayList<Entry>();

        private static class Entry {
            private final Column _column;
            private final Variable _variable;

            Entry(Column column, Variable variable) {
                _column = column;
                _variable = variable;
            }
        }

        public ColumnVariableList(SymbolTable symbolTable, RTDMTable table, String tableName) {
            for (Column curCol : table._columnMetadata.values()) {
                // The variables must already be registered under "table.column" by
                // augmentSymbolTable. setRowValues then copies each row's value into its variable
                // by column ordinal.
                Variable var = symbolTable.getReference(tableName + "." + curCol.getName());
                _data.add(new Entry(curCol, var));
            }
        }

        public void setRowValues(Row curRow) {
            for (Entry curEntry : _data) {
                curEntry._variable.setValueFromTypedObject(curRow.columnDataGet(curEntry._column));
            }
        }
    }

    private enum State {
        BEGIN, ID, ASSIGNMENT
    }

    private enum ByState {
        BEGIN, OPTIONAL_DIRECTION, ERROR
    }

    /**
     * Splits clause into SortSpecifiers Sort order in specifier are ordered (first ordered by ...) * <li>ASCENDING is
     * optional (i.e. default value) * <li>clause is of the format (column_name [ASCENDING | DESCENDING])*
     * 
     * @param byClause the clause to split into SortSpecifiers
     * 
     * @return a list of SortSpecifier objects that define the order by rules for this table.
     * @throws antlr.TokenStreamException if an antlr exception is encountered
     * @throws RuntimeException the clause is malformed
     */
    public static List<SortSpecifier> splitByClause(String byClause)
            throws antlr.TokenStreamException, antlr.CharStreamException {
        // The by clause is a list of "name [ASCENDING|DESCENDING];" entries, and the last ';' is
        // optional. ASCENDING is the default. A direction must be followed directly by ';', which
        // is checked on the raw character stream.
        byClause = byClause.trim();

        List<SortSpecifier> retVal = new ArrayList<SortSpecifier>();

        if (!byClause.isEmpty() && !byClause.endsWith(";"))
            byClause += ";";
        ANTLRStringStream inStrm = new ANTLRNoCaseStringStream(byClause);
        SASDSLexer lexer = new SASDSLexer(inStrm);

        String curCol = null;
        SortSpecifier.Direction curDir = null;
        ByState curState = ByState.BEGIN;
        Token curTok = lexer.nextToken();
        // Up to the end of the token stream
        while (curTok.getType() != Token.EOF) {
            switch (curState) {
            case BEGIN:
                // Tok ID
                if (curTok.getType() == SASDSLexer.ID) {
                    curCol = curTok.getText();
                    curDir = SortSpecifier.Direction.ASCENDING;
                    curState = ByState.OPTIONAL_DIRECTION;
                } else {
                    curState = ByState.ERROR;
                }
                break;
            case OPTIONAL_DIRECTION:
                // Tok ascending, descending or entry terminator
                if (curTok.getType() == SASDSLexer.ASCENDING) {
                    curDir = SortSpecifier.Direction.ASCENDING;
                    if (inStrm.LA(1) != ';')
                        curState = ByState.ERROR;
                } else if (curTok.getType() == SASDSLexer.DESCENDING) {
                    curDir = SortSpecifier.Direction.DESCENDING;
                    if (inStrm.LA(1) != ';')
                        curState = ByState.ERROR;
                } else if (curTok.getType() == SASDSLexer.SEMI) {
                    retVal.add(new SortSpecifier(curCol, curDir));
                    curCol = null;
                    curDir = null;
                    curState = ByState.BEGIN;
                } else {
                    curState = ByState.ERROR;
                }
                break;
            // An error is raised on the token after the bad one. An error on the final token is
            // caught by the state check after the loop.
            case ERROR:
                throw new RuntimeException("Invalid sort by clause");
            default:
                throw new RDMAssertionException("Invalid state");
            }

            curTok = lexer.nextToken();
        }

        // Ending anywhere other than BEGIN means an incomplete entry. An empty clause yields an
        // empty list, and sorting by an empty list leaves the order unchanged.
        if (curState != ByState.BEGIN)
            throw new RuntimeException("Invalid sort by clause");
        return retVal;
    }

    /**
     * Checks to determine whether or not each SortSpecifier in specList is contained in this table
     * 
     * @param specList specifies the SortSpecifiers by which to sort the table
     * 
     * @throws NoSuchElementException if a SortSpecifier name is not found in the table
     * @see #findRequiredColumn(String)
     */
    private void validateSortSpecifiers(List<SortSpecifier> specList) {
        // Bubble up the exception
        for (SortSpecifier curSpec : specList) {
            Column colDef = findRequiredColumn(curSpec._columnName);
            curSpec.setColumnDefinition(colDef);
        }
    }
}
