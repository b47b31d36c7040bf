package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a LIKE function has an unescaped or har escaped % sign at the end of the string
 *
 */
public class InvalidEscapeSequenceSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;	

    /**
     * Convenience form with no cause; argValue is the pattern text holding the bad escape.
     */
    public InvalidEscapeSequenceSemanticException(CompiledTree parseNode, int argPosition, String argValue) {
        this(parseNode, argPosition, argValue, null);
    }

    public InvalidEscapeSequenceSemanticException(CompiledTree parseNode, int argPosition, String argValue, Throwable cause) {
        super(parseNode, cause);

        // The position goes first and the pattern text second.
        setMessageArguments(new Object[] {new Integer(argPosition), argValue });
    }

}
