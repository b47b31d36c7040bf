package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a statement has the possibility of being unreachable 
 * 
 */
public class UnreachableCodeSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;	

    /**
     * Convenience form with no cause; the node is the statement that may be unreachable.
     */
    public UnreachableCodeSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public UnreachableCodeSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);

    }

}
