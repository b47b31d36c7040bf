package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * A function argument has an invalid value or is an invalid data type.
 */
public class ArgumentInvalidEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * A function argument has an invalid value or is an invalid data type: No nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that is invalid.
     * @param token
     *            The token that is invalid.
     */
    public ArgumentInvalidEvaluationException(String fnName, int argPosition, String token) {
        // Delegates with a null cause, so the superclass sets no message arguments of its own and
        // only this class's three arguments are used.
        this(fnName, argPosition, token, null);
    }
    
    /**
     * A function argument has an invalid value or is an invalid data type: With nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that is invalid.
     * @param token
     *            The token that is invalid.
     * @param cause
     *            The nested exception.
     */
    public ArgumentInvalidEvaluationException(String fnName, int argPosition, String token, Throwable cause) {
        super(cause);
        // The message arguments set here replace any that the superclass constructor set from the
        // cause's message, so the cause's text never appears in this message. Argument order is
        // function name, position, token.
        setMessageArguments(new Object[] { fnName, new Integer(argPosition), token });
    }

}
