/*
 * Reports a bad date or datetime format at a parse node, keeping the format text in a field and
 * also as the single message argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a bad date/datetime format is detected during parse
 *
 */
public class DateFormatInvalidSemanticException extends SemanticException {	
	static final long serialVersionUID = -1L;
    /**
     * Holds the rejected format text; no other code in this class reads it.
     */
    private final String    m_fmt;

    public DateFormatInvalidSemanticException(CompiledTree parseNode, String fmt) {
        this(parseNode, fmt, null);
    }

    public DateFormatInvalidSemanticException(CompiledTree parseNode, String fmt, Throwable cause) {
        super(parseNode, cause);
        m_fmt = fmt;
        // Runs after the field is set, so the field and the message argument hold the same value.
        setMessageArguments(new Object[] {m_fmt});
    }
		
}
