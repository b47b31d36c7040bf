package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when an attempt to invoke a function results in the parser failing to
 * match the function signature exactly.
 * 
 *
 */
public class FunctionSignatureInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    private final boolean _isUserDefined;

    /**
     * Convenience form with no cause. Only actualArgs goes into the message text.
     */
    public FunctionSignatureInvalidSemanticException(CompiledTree parseNode, String actualArgs, boolean isUserDefined) {
        this(parseNode, actualArgs, isUserDefined, null);
    }

    public FunctionSignatureInvalidSemanticException(CompiledTree parseNode, String actualArgs, boolean isUserDefined, Throwable cause) {
        // The user-defined flag is kept apart from the message arguments, so it does not change
        // the text.
        super(parseNode, cause);
        _isUserDefined = isUserDefined;
        setMessageArguments(new Object[] {actualArgs});
    }

    public boolean isUserDefined() {
        return _isUserDefined;
    }

}
