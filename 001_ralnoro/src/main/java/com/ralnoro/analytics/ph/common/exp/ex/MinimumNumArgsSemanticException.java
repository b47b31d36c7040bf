/*
 * Reports a variadic call with too few arguments, with the minimum count and the actual count
 * boxed as message arguments in that order.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a varardic set of paramaters does not have enough arguments specified
 *
 */
public class MinimumNumArgsSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    public MinimumNumArgsSemanticException(CompiledTree parseNode, int minExpectedArgs, int actualArgs) {
        this(parseNode, minExpectedArgs, actualArgs, null);
    }

    public MinimumNumArgsSemanticException(CompiledTree parseNode, int minExpectedArgs, int actualArgs, Throwable nestedException) {
        super(parseNode, nestedException);
        // Example: a function that needs at least 2 arguments, called with 1, gives the arguments
        // [2, 1]; nothing here checks that the actual count is below the minimum.
        setMessageArguments(new Object[] {new Integer(minExpectedArgs),new Integer(actualArgs) } );
    }

}
