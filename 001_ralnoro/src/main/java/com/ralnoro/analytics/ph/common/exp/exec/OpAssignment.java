/*
 * Executes an assignment node and returns the stored value as the expression's result. The
 * right-hand argument is evaluated and copied to mimic by-value semantics. It is converted to the
 * node's expected type when its runtime type differs, then stored through the left-hand LValue.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpAssignment extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpAssignment(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Argument 1 must be an LValue; any other node fails here with ClassCastException.
        LValue lhs = (LValue)this.getArg(1);
        ExecutableTree rhs = getArg(2);
        Object newVal;
        if (rhs.isMissing(cxt)) {
            // A missing value is assigned as null
            newVal = null;
        }else{
	        newVal = execForAssignment(rhs, cxt);
        }
        // Copying and conversion are skipped for null, so a missing right side is stored as null
        // unchanged.
        if (null != newVal) {
            // Emulate by-value assignment
            newVal = LValue.mimicDeepCopy(newVal);
            // Convert between nominal types if necessary
            ParseTreeType targetType = this.getExpectedType();
            ParseTreeType valueType = ParseTreeType.valueOf(newVal);
            if (targetType != valueType) {
                newVal = ExecutableTreeConverter.convert(cxt, this.getText(), targetType, valueType, newVal);
            }
        }
        lhs.assignTo(cxt, newVal);
        return newVal;
    }
    
    /**
     * Gives the long name of the value's type, or "null" when ParseTreeType.valueOf finds no type
     * for it.
     */
    protected static String getTypeString(Object val) {
        ParseTreeType dataType = ParseTreeType.valueOf(val);
        if (null == dataType) {
            return "null";
        }else{
            return dataType.getLongName();
        }
    }

    /**
     * Array and date literals supply their own assignment value; every other node is evaluated
     * with execAndAllowNull.
     */
    protected static Object execForAssignment(ExecutableTree rhs, ParseTreeExecutionContext cxt) throws EvaluationException {
        if (rhs instanceof LiteralArray) {
            return ((LiteralArray)rhs).execForAssignment(cxt);
        }else
        if (rhs instanceof LiteralDate) {
            return ((LiteralDate)rhs).execForAssignment(cxt);
        }else{
            return execAndAllowNull(rhs, cxt);
        }
    }
}
