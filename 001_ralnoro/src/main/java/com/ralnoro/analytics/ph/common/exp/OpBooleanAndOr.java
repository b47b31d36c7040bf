package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Represents a boolean AND or OR operator in the AST.
 */
public class OpBooleanAndOr extends CompiledTree
{
    /**
     * Constructs a node for either an AND or an OR operator.
     *
     * @param tok
     *            AND or OR operator token in the parse tree.
     */
    public OpBooleanAndOr(Token tok)
    {
        super(tok);
    }

    @Override
    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
            throws SemanticException
    {

        checkNumArgs(2);

        // Both operands are coerced to BOOL. The result is always BOOL.
        getArg(1).setExpectedType(ParseTreeType.BOOL);
        getArg(2).setExpectedType(ParseTreeType.BOOL);
        return setDataType(ParseTreeType.BOOL);
    }
}
