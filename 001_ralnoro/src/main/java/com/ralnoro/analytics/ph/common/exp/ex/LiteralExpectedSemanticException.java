/*
 * Reports a missing literal, with the expected type as a display string in the one message
 * argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Thrown when a literal is expected but not found
 * 
 */
public class LiteralExpectedSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    public LiteralExpectedSemanticException(CompiledTree parseNode, ParseTreeType expectedType) {
        this(parseNode, expectedType, null);
    }

    public LiteralExpectedSemanticException(CompiledTree parseNode, ParseTreeType expectedType, Throwable nestedException) {
        super(parseNode, nestedException);
        // Only the expected type is recorded; the token that was actually found reaches the
        // message through the node's text in the preamble.
        setMessageArguments(new Object[] {getDataTypeString(expectedType) });
    }

}
