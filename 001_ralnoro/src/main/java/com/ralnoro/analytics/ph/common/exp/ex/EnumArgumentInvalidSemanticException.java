package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**
 * Thrown when a function (FNC) is called with a bad parameter with enumeration literal values
 * 
 */
public class EnumArgumentInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    /**
     * There is no form that takes a cause. The arguments are the 1-based or 0-based position as
     * given, the value text, and the list of allowed values.
     */
    public EnumArgumentInvalidSemanticException(CompiledTree parseNode, int argPosition, String argValue, String  acceptableValues) {
        super(parseNode);

        setMessageArguments(new Object[] {new Integer(argPosition), argValue , acceptableValues});
    }

}
