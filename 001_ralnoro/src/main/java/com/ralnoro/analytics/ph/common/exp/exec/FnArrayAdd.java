/*
 * Built-in that inserts one value into the array given as its first argument. With two arguments
 * it appends the value; with three it places the value at a 1-based position. The value is read
 * through the getter that matches the array's element type, so it is converted to that type before
 * insertion, and a value that evaluates as missing is stored as null. The list returned by the
 * first argument is modified in place, and the call yields no value.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.List;

public class FnArrayAdd extends FunctionCallBuiltin {

    private static final long serialVersionUID = 1L;

    public FnArrayAdd(final AbstractTreeFactory factory, final CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected void getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException {
        final List<Object> values = getArg(1).getArrayValue(cxt);
        // The array's type selects the element getter used below.
        final ParseTreeType lhsType = getArg(1).getDataType();
        final int nArgs = getChildren().size();
        // Exactly three children selects the indexed form; any other count is handled as (array,
        // value).
        final boolean isAddAtIndex = (nArgs == 3);
        ExecutableTree valueNode = null;
        ExecutableTree indexNode = null;
        if (isAddAtIndex) {
            // Arguments are (array, 1-based index, value)
            indexNode = getArg(2);
            valueNode = getArg(3);
        } else {
            valueNode = getArg(2);
        }
        Object valueToAdd = null;
        try {
            if (lhsType.isInt()) {
                valueToAdd = new Long(valueNode.getLongValue(cxt));
            } else if (lhsType.isFloat()) {
                valueToAdd = new Double(valueNode.getDoubleValue(cxt));
            } else if (lhsType.isBoolean()) {
                valueToAdd = valueNode.getBooleanValue(cxt);
            } else if (lhsType.isString()) {
                valueToAdd = valueNode.getStringValue(cxt);
            } else if (lhsType.isDate()) {
                valueToAdd = valueNode.getDateValue(cxt);
            } else if (lhsType.isTable()) {
                valueToAdd = valueNode.getTableValue(cxt);
            } else {
                throw new RDMAssertionException("Unrecognized array element type");
            }
        } catch (final NullValueEvaluationException ex) {
            // Leave value as null
        }
        if (isAddAtIndex) {
            // The index is evaluated after the value and shifted to 0-based, so index 1 inserts at
            // the front and index n+1 on an n-element list appends. An index outside that range
            // makes List.add throw IndexOutOfBoundsException.
            values.add(((int) indexNode.getLongValue(cxt)) - 1, valueToAdd);
        } else {
            values.add(valueToAdd);
        }
    }
}
