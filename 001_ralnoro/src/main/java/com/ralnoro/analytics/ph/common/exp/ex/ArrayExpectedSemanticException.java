package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when an array type is expected in a definition type of context 
 */
public class ArrayExpectedSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause. The line, column and token in the message come from
     * parseNode.
     */
    public ArrayExpectedSemanticException(CompiledTree parseNode) {
        this(parseNode, null);
    }

    /**
     * No message arguments are set, so the text rests on the node location and token alone.
     */
    public ArrayExpectedSemanticException(CompiledTree parseNode, Throwable cause) {
        super(parseNode, cause);
    }

}
