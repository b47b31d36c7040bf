/*
 * Reports an identifier that is used but not defined, located by the parse node's line, column and
 * text; no message arguments are set.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when an undefined identifier is detected in parse
 *
 */
public class IDNotDefinedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    public IDNotDefinedSemanticException(CompiledTree parseNode) {
        // Delegates with a null cause.
        this(parseNode, null);
    }

    public IDNotDefinedSemanticException(CompiledTree parseNode, Throwable nestedException) {
        super(parseNode, nestedException);
    }
}
