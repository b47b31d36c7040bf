/*
 * Reports an identifier that is defined twice; the position and token come from the parse node,
 * and no message arguments are added.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a duplicate identifier is found
 *
 */
public class IDAlreadyDefinedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    public IDAlreadyDefinedSemanticException(CompiledTree parseNode) {
        // Delegates with a null cause.
        this(parseNode, null);
    }

    public IDAlreadyDefinedSemanticException(CompiledTree parseNode, Throwable nestedException) {
        super(parseNode, nestedException);
    }
}
