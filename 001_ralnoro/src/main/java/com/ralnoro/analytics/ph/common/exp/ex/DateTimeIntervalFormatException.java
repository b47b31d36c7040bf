/*
 * Reports a bad interval format. It extends ParserException directly rather than
 * SemanticException, so it has no parse node, line or column, and its message has no position
 * preamble.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Thrown when an invalid interval format specification is detected
 *
 */
public class DateTimeIntervalFormatException extends ParserException {	
		
    static final long serialVersionUID = -1L;
    /**
     * Detail text, which is also the only message argument.
     */
    private String    m_detailMsg;

    public DateTimeIntervalFormatException(String detailMsg) {
        this(detailMsg, null);
    }
	
    public DateTimeIntervalFormatException(String detailMsg, Throwable cause) {
        super(cause);
        m_detailMsg = detailMsg;
        setMessageArguments(new Object[] {m_detailMsg});
    }
}
