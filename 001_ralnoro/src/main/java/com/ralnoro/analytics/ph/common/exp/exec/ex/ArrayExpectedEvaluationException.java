package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when an argument that should be an array is not a valid array.
 */
public class ArrayExpectedEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    public ArrayExpectedEvaluationException(String token) {
        this(token,null);
    }
    
    public ArrayExpectedEvaluationException(String token, Throwable cause) {
        super(cause);
        // Replaces any message argument taken from the cause with the single offending token.
        setMessageArguments(new Object[] {token});
    }

}
