/*
 * Type-checks an assignment whose first argument is the target and whose second is the value. It
 * rejects the node when the context forbids writes or when the target is not an LValue. It then
 * matches array against scalar shapes, gives the value the target's type as its expected type, and
 * limits the value's dimensions to what the target accepts. The node's own type becomes the
 * target's type.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ex.ArrayExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.LValueExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.OneDArrayExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.WriteOperationsInvalidSemanticException;

import org.antlr.runtime.Token;

/**
 * Represents an assignment operator in the AST
 */
public class OpAssignment extends CompiledTree
{

    /**
     * Constructor
     * 
     * @param tok
     *            assignment operator token in the parse tree
     */
    public OpAssignment(Token tok)
    {
        super(tok);
    }

    @Override
    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
    {
        // The write-permission check comes first, so a forbidden assignment is reported even when
        // its operands are also wrong.
        if (cxt.getWriteOperationsOption() == ParseTreeCompileContext.WriteOperations.INVALID)
        {
            throw new WriteOperationsInvalidSemanticException(this);
        }
        CompiledTree lhs = getArg(1);
        if (!(lhs instanceof LValue))
        {
            throw new LValueExpectedSemanticException(this);
        }
        ParseTreeType lhsType = lhs.getDataType();
        CompiledTree rhs = getArg(2);
        ParseTreeType rhsType = rhs.getDataType();
        // A NULL value may still be assigned to an array target.
        if (lhsType.isArray() && !rhsType.isArray() && rhsType != ParseTreeType.NULL)
        { // cannot assign a scalar to an array
            throw new ArrayExpectedSemanticException(rhs);
        }
        if (!lhsType.isArray() && rhsType.isArray())
        { // cannot assign an array to a scalar
            throw new ScalarExpectedSemanticException(rhs);
        }
        // Tell the RHS what LValue type is expected
        checkNumArgs(2);
        rhs.setExpectedType(lhsType);
        int maxDimensions = ((LValue)lhs).getMaxDimensions(cxt);
        int rhsDimensions = rhs.getDimensions();
        // A limit of 0 means only scalars fit, and a limit of 1 means at most one-dimensional
        // values. For example, a 2-dimensional value against a limit of 1 raises the
        // one-dimensional error. Any other limit reaching here is treated as an internal
        // assertion.
        if (rhsDimensions > maxDimensions)
        {
            if (maxDimensions == 0)
                throw new ScalarExpectedSemanticException(rhs);
            else if (maxDimensions == 1)
                throw new OneDArrayExpectedSemanticException(rhs);
            else
                throw new RDMAssertionException("Invalid max dimensions for LValue");
        }
        return setDataType(lhsType);
    }
}
