/*
 * Reports a call with an invalid parameter list, with the actual arguments as text in the single
 * message argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a called has supplied an invalid parameter list.
 *
 */
public class CalledFunctionInvalidSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;	

    public CalledFunctionInvalidSemanticException(CompiledTree parseNode, String actualArgs) {
        // Delegates with a null cause.
        this(parseNode, actualArgs, null);
    }

    public CalledFunctionInvalidSemanticException(CompiledTree parseNode, String actualArgs, Throwable cause) {
        super(parseNode, cause);
        // actualArgs is stored as given, without a null check.
        setMessageArguments(new Object[] { actualArgs });
    }

}
