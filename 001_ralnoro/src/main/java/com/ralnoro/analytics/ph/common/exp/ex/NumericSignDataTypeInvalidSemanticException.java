/*
 * Reports a numeric sign used with a data type that is not valid for it, with the operand type as
 * a display string in the only message argument.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Thrown when an operator is performed for an unsupported datatype
 * 
 */
public class NumericSignDataTypeInvalidSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;	

    public NumericSignDataTypeInvalidSemanticException(CompiledTree parseNode,ParseTreeType signType) {
        this(parseNode, signType,null);
    }

    public NumericSignDataTypeInvalidSemanticException(CompiledTree parseNode,ParseTreeType signType, Throwable cause) {
        super(parseNode,cause);
        // The type is converted to its display string when the exception is built, not when the
        // message is read.
        setMessageArguments(new Object[] {getDataTypeString(signType)});
    }
}
