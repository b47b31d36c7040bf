package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a leave/continue statement is not where it is expected 
 *
 */
public class LeaveContinueMisplacedSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; the node is the misplaced leave or continue statement.
     */
    public LeaveContinueMisplacedSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public LeaveContinueMisplacedSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);

    }

}
