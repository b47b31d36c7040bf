/*
 * Reports a chained comparison that also does an AND/OR operation; it sets no message arguments,
 * only the parse node and an optional cause.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a chained comparison also performs an AND/OR operation
 *
 */
public class ChainedComparisonInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;    

    public ChainedComparisonInvalidSemanticException(CompiledTree parseNode) {
        // Delegates with a null cause.
        this(parseNode, null);
    }

    public ChainedComparisonInvalidSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);

    }

}
