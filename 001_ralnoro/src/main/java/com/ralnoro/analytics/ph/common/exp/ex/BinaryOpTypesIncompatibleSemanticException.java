/*
 * Reports a binary operator whose left and right operand types do not fit together, with both
 * types turned into display strings for the message.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Thrown when the left and right operands of a binary operator have incompatible types
 * 
 */
public class BinaryOpTypesIncompatibleSemanticException extends SemanticException {	
    static final long serialVersionUID = -1L;

    public BinaryOpTypesIncompatibleSemanticException(CompiledTree parseNode, ParseTreeType lType, ParseTreeType rType) {
        this(parseNode, lType, rType, null);
    }

    public BinaryOpTypesIncompatibleSemanticException(CompiledTree parseNode, ParseTreeType lType, ParseTreeType rType,
            Throwable cause) {
        // The parse node supplies the line, column and token text for the preamble that
        // SemanticException puts in front of this message.
        super(parseNode, cause);

        // The left type goes first and the right type second, matching the operand order of the
        // operator.
        setMessageArguments(new Object[] { getDataTypeString(lType), getDataTypeString(rType)});
    }

}
