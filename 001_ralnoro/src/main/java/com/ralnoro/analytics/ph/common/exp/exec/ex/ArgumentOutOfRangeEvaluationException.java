package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * A function argument value is out of range.
 */
public class ArgumentOutOfRangeEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * A function argument value is out of range: No nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument whose value is out of range.
     * @param token
     *            The argument value.
     * @param minValue
     *            String representation of the minimum value.
     * @param maxValue
     *            String representation of the maximum value.
     */
    public ArgumentOutOfRangeEvaluationException(String fnName, int argPosition, String token, String minValue, String maxValue) {
        // Delegates with a null cause; only the five arguments set below reach the message.
        this(fnName, argPosition, token, minValue, maxValue, null);
    }

    /**
     * A function argument value is out of range: With nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument whose value is out of range.
     * @param token
     *            The argument value.
     * @param minValue
     *            String representation of the minimum value.
     * @param maxValue
     *            String representation of the maximum value.
     * @param cause
     *            The nested exception.
     */
    public ArgumentOutOfRangeEvaluationException(String fnName, int argPosition, String token, String minValue, String maxValue, Throwable cause) {
        super(cause);
        // These arguments replace any set from the cause; order is function name, position, value,
        // minimum, maximum. The bounds arrive as strings, so callers format them.
        setMessageArguments(new Object[] { fnName, new Integer(argPosition), token, minValue, maxValue });
    }

}
