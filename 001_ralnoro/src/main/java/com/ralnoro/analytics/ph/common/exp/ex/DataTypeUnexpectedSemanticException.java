/*
 * Reports an operand whose type differs from what the operator expects, with the expected and
 * actual types both turned into display strings for the message.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Thrown when an operator is performed for an unexpected datatype
 * 
 */
public class DataTypeUnexpectedSemanticException extends SemanticException {
    static final long serialVersionUID = -1L;

    public DataTypeUnexpectedSemanticException(CompiledTree parseNode, ParseTreeType expectedType, ParseTreeType actualType) {
        this(parseNode, expectedType, actualType, null);
    }

    public DataTypeUnexpectedSemanticException(CompiledTree parseNode, ParseTreeType expectedType, ParseTreeType actualType, Throwable nestedException) {
        super(parseNode, nestedException);
        // The expected type comes first and the actual type second; the message arguments are
        // positional, so the expected type must stay in front of the actual type.
        setMessageArguments(new Object[] {getDataTypeString(expectedType) ,getDataTypeString(actualType)});
    }

}
