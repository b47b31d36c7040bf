package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when there is an attempt to perform a non null/missing value 
 * test against the null or missing value literal.
 *
 */
public class NullComparisonSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; the node is the comparison against the null or missing
     * literal.
     */
    public NullComparisonSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    public NullComparisonSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);

    }

}
