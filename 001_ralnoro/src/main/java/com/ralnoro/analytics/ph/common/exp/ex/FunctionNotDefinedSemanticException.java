/*
 * Reports a call to a function that is not defined, and records whether the call was treated as
 * user-defined so a handler can read it through isUserDefined; it sets no message arguments.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a function invocation references an undefined function
 * 
 */
public class FunctionNotDefinedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;
    /**
     * Set once in the constructor; it is the only state this class adds.
     */
    private final boolean _isUserDefined;

    public FunctionNotDefinedSemanticException(CompiledTree parseNode, boolean isUserDefined) {
        this(parseNode, isUserDefined, null);
    }

    public FunctionNotDefinedSemanticException(CompiledTree parseNode, boolean isUserDefined, Throwable nestedException) {
        super(parseNode, nestedException);
        _isUserDefined = isUserDefined;
    }

    public boolean isUserDefined() {
        // Returns the flag that was passed to the constructor.
        return _isUserDefined;
    }
}
