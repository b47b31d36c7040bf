package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.ArrayExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.DataTypeUnexpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

/**
 * Verifies data type conversions between parse tree types.
 */
public class CompiledTreeConverter
{
    /**
     * Holds only static methods, so no instance is ever created.
     */
    private CompiledTreeConverter()
    {
    }

    /**
     * Basically verifies that the data types are convertable, and if they are not then throws an assertion.
     * This does not themselves mutate the nodes, they simply determine if the conversion would be a Parser
     * error.
     *
     * @param oldType
     * @param newType
     * @param parseNode
     * @throws SemanticException
     */
    public static void verifyConversion(ParseTreeType oldType, ParseTreeType newType, CompiledTree parseNode)
    throws SemanticException
    {
        // Tests for equality or trivial nulls
        if (oldType.isNull() || newType.isNull())
        {
            return;
        }
        if (oldType.equals(newType))
        {
            return;
        }

        if (oldType.isNoType())
        {
            throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
        }
        // Tests for array type validity
        if ((oldType.isArray()) && (!newType.isArray()))
        {
            throw new ScalarExpectedSemanticException(parseNode);
        }
        else if ((!oldType.isArray()) && (newType.isArray()))
        {
            throw new ArrayExpectedSemanticException(parseNode);
        }
        else if ((oldType.isArray()) && (newType.isArray()))
        {
            ParseTreeType oldScalarType = ParseTreeType.valueOf(oldType, false);
            ParseTreeType newScalarType = ParseTreeType.valueOf(newType, false);
            if ((!oldScalarType.isAny()) && (!newScalarType.isAny()) && (oldScalarType != newScalarType))
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newScalarType, oldScalarType);
            }
        }
        // Tests for scalar type validity
        else
        {
            //  Conversion of any type to any is valid
            if (oldType.isAny() || newType.isAny())
            {
                return;
            }
            // Same rules as CompiledTree.verifyConversion; a change in one should be made in both.
            if (!canConvertScalar(oldType, newType, parseNode))
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
        }
    }

    /**
     * Tells whether a scalar of oldType may be converted to newType.
     *
     * @param oldType
     * @param newType
     * @param parseNode
     * @return
     */
    private static boolean canConvertScalar(ParseTreeType oldType, ParseTreeType newType,
        CompiledTree parseNode)
    {
        if (newType == ParseTreeType.BOOL)
        {
            // For example, INT to BOOL passes, but STRING to BOOL fails.
            return (oldType == ParseTreeType.INT) || (oldType == ParseTreeType.FLOAT);
        }
        if (newType == ParseTreeType.DATE)
        {
            return false;
        }
        if (newType == ParseTreeType.TIME)
        {
            return false;
        }
        if (newType == ParseTreeType.FLOAT)
        {
            // BOOL converts to both numeric types, so numbers and booleans convert in both
            // directions.
            return oldType.isInt() || oldType.isBoolean();
        }
        if (newType == ParseTreeType.INT)
        {
            return oldType.isFloat() || oldType.isBoolean();
        }
        if (newType == ParseTreeType.STRING)
        {
            return false;
        }
        if (newType == ParseTreeType.TABLE)
        {
            return false;
        }
        // Any target not listed above rejects all conversions.
        return false;
    }
}
