package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception preamble that is embedded into remaining parse tree semantic exceptions if a specific token exists.
 *
 */
public class SemanticExceptionPreamble extends ParserException {
    static final long serialVersionUID = -1L;

    /**
     * The message arguments are the line, column and token, in that order, all autoboxed.
     */
    protected SemanticExceptionPreamble(int line, int col, String token) {
        setMessageArguments(new Object[] {line, col, token});
    }

}
