package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a return statement is not found in a defintion where one is expected
 *
 */
public class ReturnNotFoundSemanticException extends SemanticException{
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; the node should be the definition that has no return.
     */
    public ReturnNotFoundSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public ReturnNotFoundSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);

    }
}
