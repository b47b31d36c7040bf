package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Thrown when a bad value is supplied to the datetime() function
 *
 */
public class DateTimeRangeException extends ParserException {
    static final long serialVersionUID = -1L;

    /**
     * Has no message arguments and no cause. It is a ParserException, so the message carries no
     * location.
     */
    public DateTimeRangeException() {
        this(null);
    }

    public DateTimeRangeException(Throwable nestedException) {
       super(nestedException);
    }

}
