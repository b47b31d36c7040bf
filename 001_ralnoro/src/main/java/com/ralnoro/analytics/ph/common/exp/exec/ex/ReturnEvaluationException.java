package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * This exception indicates when an expression was returned. It is not an error condition, but a mechanism to unwind the call stack when an expression is
 * used as a way to implement a 'return' from a user-defined function.
 * Holds the data type and value of the return expression.
 */
public class ReturnEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    private final ParseTreeType _type;
    private final Object _value;
    
    /**
     * Uses the no-argument superclass constructor, so there is no cause and no message; it only
     * carries the return type and value up the call stack.
     */
    public ReturnEvaluationException(ParseTreeType type, Object returnValue) {
        _type = type;
        _value = returnValue;
    }
    
    public ParseTreeType getType() {
        return _type;
    }
    
    public Object getValue() {
        return _value;
    }
}
