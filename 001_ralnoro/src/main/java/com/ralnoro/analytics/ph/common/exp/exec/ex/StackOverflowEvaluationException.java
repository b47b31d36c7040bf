package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when a user-defined function is recursed enough times to overflow the stack.
 */
public class StackOverflowEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    public StackOverflowEvaluationException(String fnName) {
        this(fnName, null);
    }

    public StackOverflowEvaluationException(String fnName, Throwable cause) {
        super(cause);
        // The function name replaces any message argument taken from the cause.
        setMessageArguments(new Object[] { fnName });
    }

}
