package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a one d array is expected in a numeric context 
 */
public class OneDArrayExpectedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; no message arguments are set.
     */
    public OneDArrayExpectedSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public OneDArrayExpectedSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);
    }

}
