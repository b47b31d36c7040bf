package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception preamble that is embedded into remaining parse tree semantic exceptions if a specific token does not exist.
 *
 */
public class ShortSemanticExceptionPreamble extends ParserException {
    static final long serialVersionUID = -1L;

    /**
     * The message arguments are the line and column only; this is used when no token text exists.
     */
    protected ShortSemanticExceptionPreamble(int line, int col) {
        setMessageArguments(new Object[] {line, col});
    }

}
