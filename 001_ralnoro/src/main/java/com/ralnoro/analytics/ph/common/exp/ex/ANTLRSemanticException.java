package com.ralnoro.analytics.ph.common.exp.ex;

/**
 * Exception class that is used by ANTLR to report semantic problems
 *
 */
public class ANTLRSemanticException extends SemanticException  {

    
    static final long serialVersionUID = -1L;

    /**
     * The message is returned as is by getMessage, with no line, column or token preamble added;
     * getLine and getColumn return -1.
     */
    public ANTLRSemanticException(java.lang.String msg) {
        super(msg);
    }
}
