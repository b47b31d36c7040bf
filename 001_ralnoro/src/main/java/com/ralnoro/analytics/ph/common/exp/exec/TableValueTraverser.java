/*
 * Feeds one column of a table to an ArgValueVisitor. Each row's cell is read, null cells are
 * counted as missing, and every other cell goes to the visitor's increment with the function type.
 * When the traverser was built for double values, cells are converted to double. Otherwise 0.0 is
 * passed in place of the value.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Iterator;

class TableValueTraverser extends ValueTraverser {
    
    /**
     * Named values for the allowAllValuesMissing argument of traverse.
     */
    public static final boolean ALLOW_ALL_VALUES_MISSING = true;
    public static final boolean DISALLOW_ALL_VALUES_MISSING = false;
    
    private final RTDMTable _table;
    private final String _colName;
    
    TableValueTraverser(ValuesAreDouble valuesAreDouble, RTDMTable table, String colName) {
        super(valuesAreDouble);
        
        _table = table;
        _colName = colName;
    }
    
    /**
     * @see ValueTraverser#traverse(FunctionType, ArgValueVisitor, boolean)
     */
    @Override
    public void traverse(FunctionType fnType, ArgValueVisitor visitor, boolean allowAllValuesMissing) throws EvaluationException {
        // Looked up once before the row loop, then reused for every row.
        final RTDMTable.Column columnMetadata = _table.findRequiredColumn(_colName);
        
        for (Iterator<RTDMTable.Row> it = _table.iterator(); it.hasNext();) {
            final RTDMTable.Row curRow = it.next();
            
            Object curVal = curRow.columnDataGet(columnMetadata);
            if (null == curVal) {
                visitor.incrementMissingValues();
            }
            else {
                if (_valuesAreDouble) {
                    final Double dblVal;
                    
                    if (curVal instanceof java.lang.Double) {
                        dblVal = (Double)curVal;
                    }
                    else if (curVal instanceof java.lang.Long) {
                        // Long cells are widened, for example 3L is passed as 3.0.
                        dblVal = new Double(((Long) curVal).doubleValue());
                    }
                    else {
                        // Any other type goes through the same cast and throws ClassCastException.
                        dblVal = (Double)curVal;
                    }
                    
                    visitor.increment(fnType, dblVal.doubleValue());
                }
                else {
                    visitor.increment(fnType, 0.0);
                }
            }
        }
        
        // Checked only after every row has reached the visitor, so the exception comes after all
        // counts are in.
        if (visitor.allValuesMissing() && !allowAllValuesMissing) {
            throw new NullValueEvaluationException("All values missing in table value traverser");
        }
    }
}
