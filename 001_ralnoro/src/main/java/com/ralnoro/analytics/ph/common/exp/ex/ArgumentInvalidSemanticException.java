/*
 * Reports a function argument that is not valid, with the argument's position and its text as the
 * two message arguments.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a function (FNC) is called with invalid arguments
 * 
 */
public class ArgumentInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    public ArgumentInvalidSemanticException(CompiledTree parseNode, int argPosition, String argValue) {
        // Passes a null cause, so no underlying exception is attached.
        this(parseNode, argPosition, argValue, null);
    }

    public ArgumentInvalidSemanticException(CompiledTree parseNode, int argPosition, String argValue, Throwable cause) {
        super(parseNode, cause);

        // The position is boxed and placed first, the value second; the message arguments are
        // positional, so keep this order.
        setMessageArguments(new Object[] {new Integer(argPosition), argValue });
    }

}
