package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a scalar type is expected in a definition type of context 
 */
public class ScalarExpectedSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; the counterpart of ArrayExpectedSemanticException.
     */
    public ScalarExpectedSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public ScalarExpectedSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);
    }

}
