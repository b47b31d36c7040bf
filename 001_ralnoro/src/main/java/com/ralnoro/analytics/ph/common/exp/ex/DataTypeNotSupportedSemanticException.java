/*
 * Reports an operator used on a data type it does not support, with the actual type turned into a
 * display string as the only message argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Thrown when an operator is performed for an unsupported datatype
 * 
 */
public class DataTypeNotSupportedSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;    

    public DataTypeNotSupportedSemanticException(CompiledTree parseNode, ParseTreeType actualType) {
        this(parseNode, actualType, null);
    }

    /**
     * nestedException is passed on as the cause; the two-argument constructor passes null here.
     */
    public DataTypeNotSupportedSemanticException(CompiledTree parseNode, ParseTreeType actualType, Throwable nestedException) {
        super(parseNode, nestedException);
        // The type is converted when the exception is built, so the message argument holds a
        // string rather than the type object.
        setMessageArguments(new Object[] {getDataTypeString(actualType)});
    }

}
