package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when an array on the lefthand side  of the assignment is a declared name  
 *
 */
public class DeclaredNameSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; the message location comes from the node of the declared
     * name.
     */
    public DeclaredNameSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    /**
     * No message arguments are set.
     */
    public DeclaredNameSemanticException(CompiledTree parseNode, Throwable nestedException) {
        super(parseNode, nestedException);
    }
}
