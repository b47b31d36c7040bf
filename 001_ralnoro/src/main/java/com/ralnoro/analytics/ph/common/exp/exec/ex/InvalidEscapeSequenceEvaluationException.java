package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * The escape sequence is not valid in a string.
 */
public class InvalidEscapeSequenceEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * The escape sequence is not valid in a string: No nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that has an invalid escape sequence.
     * @param argValue
     *            The escape sequence.
     */
    public InvalidEscapeSequenceEvaluationException(String fnName, int argPosition, String argValue) {
        this(fnName, argPosition, argValue, null);
    }

    /**
     * The escape sequence is not valid in a string: With nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that has an invalid escape sequence.
     * @param argValue
     *            The escape sequence.
     * @param cause
            The nested exception.
     */
    public InvalidEscapeSequenceEvaluationException(String fnName, int argPosition, String argValue, Throwable cause) {
        super(cause);
        // Arguments are function name, 1-based position and the escape sequence, replacing any
        // from the cause.
        setMessageArguments(new Object[] { fnName, new Integer(argPosition), argValue });
    }

}
