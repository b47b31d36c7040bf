/*
 * Reports a place where an assignable value (an LValue) was required, using the parse node alone
 * for the location and token.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when an LValue is expected but not found
 * 
 */
public class LValueExpectedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;		
    public LValueExpectedSemanticException(CompiledTree parseNode) {
       // Delegates with a null cause.
       this(parseNode,null);
    }

    public LValueExpectedSemanticException(CompiledTree parseNode, Throwable cause) {
       super(parseNode, cause);
    }
}
