/*
 * Reports a bad time format found while parsing, storing the format text in a field and also as
 * the one message argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a bad time format is detected during the parse phase
 *
 */
public class TimeFormatInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;
    /**
     * Holds the rejected format; no other code in this class reads it.
     */
    private final String    m_fmt;

    public TimeFormatInvalidSemanticException(CompiledTree parseNode, String fmt ) {
        this(parseNode, fmt, null);
    }

    public TimeFormatInvalidSemanticException(CompiledTree parseNode, String fmt, Throwable cause  ) {
        super(parseNode, cause);
        m_fmt = fmt;
        // Holds the same value as m_fmt.
        setMessageArguments(new Object[] { m_fmt } );
    }

}
