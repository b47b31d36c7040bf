/*
 * Reports a call with the wrong number of arguments, with the expected count and then the actual
 * count stored as boxed message arguments.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a function is called with an incorrect number of arguments
 *
 */
public class NumArgsSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    public NumArgsSemanticException(CompiledTree parseNode, int expectedArgs, int actualArgs) {
        this(parseNode, expectedArgs, actualArgs, null);
    }

    public NumArgsSemanticException(CompiledTree parseNode, int expectedArgs, int actualArgs, Throwable nestedException) {
        super(parseNode, nestedException);
        // Example: 3 expected and 4 given gives the arguments [3, 4]; the constructor does not
        // compare the two counts.
        setMessageArguments(new Object[] {new Integer(expectedArgs),new Integer(actualArgs) } );
    }
}
