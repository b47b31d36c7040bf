/*
 * Reports a data type name that is not supported, at a parse node; it adds no message arguments
 * and no state.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a datatype reference is not supported 
 *
 */
public class UnsupportedTypeNameSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    public UnsupportedTypeNameSemanticException(CompiledTree parseNode) {
        // Delegates with a null cause.
        this(parseNode, null);
    }

    public UnsupportedTypeNameSemanticException(CompiledTree parseNode, Throwable nestedException) {
        super(parseNode, nestedException);
    }
}
