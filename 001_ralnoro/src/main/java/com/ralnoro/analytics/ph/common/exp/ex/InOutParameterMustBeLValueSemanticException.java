package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a parameter expression for a FNC/CLL invocation id marked for inout or out
 * and the corresponding actual parameter expression is not an LValue. 
 * 
 */
public class InOutParameterMustBeLValueSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    /**
     * Convenience form with no cause; argNum is the number of the offending actual parameter.
     */
    public InOutParameterMustBeLValueSemanticException(CompiledTree parseNode, int argNum, String fnName) {
        this(parseNode, argNum, fnName, null);
    }

    public InOutParameterMustBeLValueSemanticException(CompiledTree parseNode, int argNum, String fnName, Throwable cause) {
        super(parseNode, cause);
       
        // argNum is autoboxed, which gives the same argument type as the explicit new Integer used
        // in sibling classes.
        setMessageArguments(new Object[] {argNum ,fnName});
    }

}
