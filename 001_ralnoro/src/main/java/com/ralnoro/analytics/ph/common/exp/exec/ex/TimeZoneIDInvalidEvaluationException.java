package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * The specified Time Zone ID is not valid.
 */
public class TimeZoneIDInvalidEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * The specified Time Zone ID is not valid: No nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that has an invalid Time Zone ID.
     * @param token
     *            The Time Zone ID.
     */
    public TimeZoneIDInvalidEvaluationException(String fnName, int argPosition, String token) {
        this(fnName, argPosition, token, null);
    }

    /**
     * The specified Time Zone ID is not valid: With nested exception.
     * @param fnName
     *            The name of the function.
     * @param argPosition
     *            The 1-based argument position number of the argument that has an invalid Time Zone ID.
     * @param token
     *            The Time Zone ID.
     * @param cause
            The nested exception.
     */
    public TimeZoneIDInvalidEvaluationException(String fnName, int argPosition, String token, Throwable cause) {
        super(cause);
        // Arguments are function name, 1-based position and the zone ID, replacing any from the
        // cause.
        setMessageArguments(new Object[] { fnName, new Integer(argPosition), token });
    }

}
