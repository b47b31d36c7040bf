/*
 * Types an array literal from its children. computeNodeType walks the children with a small state
 * machine, requiring all of them to be scalars or all to be arrays, records the dimension count
 * and types the node as ANY_A. computeElementType reads that count, so it gives a meaningful
 * answer only after computeNodeType has run. setExpectedType pushes an expected type down to every
 * child.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.ArrayExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

public class LiteralArray extends CompiledTree {

    /**
     * Number of array dimensions of this literal.
     */
    private int _dimensions = 0;

    public LiteralArray(Token tok) throws RecognitionException {
        super(tok);
    }

    private enum DimensionalityState {
        START,
        SCALAR,
        ARRAY,
    }

    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException {
        // The first child fixes the state, and any later child that disagrees throws at that
        // child. For example, with children 1 then [2], the state becomes SCALAR and the second
        // child raises ScalarExpectedSemanticException.
        DimensionalityState dimState = DimensionalityState.START;
        for (CompiledTree curNode : getChildren()) {
            boolean isArray = curNode.getDataType().isArray();
            switch (dimState) {
            case START:
                dimState = isArray ? DimensionalityState.ARRAY : DimensionalityState.SCALAR;
                break;
            case SCALAR:
                if (isArray) {
                    throw new ScalarExpectedSemanticException(curNode);
                }
                break;
            case ARRAY:
                if (! isArray) {
                    throw new ArrayExpectedSemanticException(curNode);
                }
                break;
            }
        }
        switch (dimState) {
        // An empty literal has no children to inspect and is treated as one-dimensional.
        case START:
            _dimensions = 1;
            break;
        case SCALAR:
            _dimensions = 1;
            break;
        case ARRAY:
            // Depth is taken only from getArg(1), so the depths of the other children are not
            // compared. For example, children that are each one-dimensional arrays give 2.
            _dimensions = 1 + getArg(1).getDimensions();
            break;
        }
        return setDataType(ParseTreeType.ANY_A);
    }

    public ParseTreeType computeElementType() {
        // Only one-dimensional literals get a specific element type; deeper ones stay ANY_A.
        if (_dimensions != 1) {
            return ParseTreeType.ANY_A;
        }

        // Unlike in more normal languages, we want to be able to do
        // this computation at compile time as we don't want alter
        // behavior based on which codepath failed.

        // 1. Detect if all are the same (including all NULL)
        {
            // An empty literal also reaches this point with allNull still true, so it yields NULL.
            boolean allNull = true;
            for (CompiledTree curNode : getChildren()) {
                if (curNode.getDataType() != ParseTreeType.NULL) {
                    allNull = false;
                    break;
                }
            }
            if (allNull) {
                return ParseTreeType.NULL;
            }
        }
        {
            // computedType comes from the first child even when that child is NULL, and NULL
            // children after it are skipped. So (INT, NULL, INT) gives INT, but (NULL, INT) fails
            // this test and moves on to the integral check.
            boolean allSame = true;
            ParseTreeType computedType = null;
            for (CompiledTree curNode : getChildren()) {
                ParseTreeType curType = curNode.getDataType();
                if (null == computedType) {
                    computedType = curType; 
                } else if (curType != ParseTreeType.NULL && curType != computedType) {
                    allSame = false;
                    break;
                }
            }
            if (allSame) {
                return computedType;
            }
        }
        // 2. If not the same (including all NULL) then if all are integral but not the
        // same then find the widest
        {
            // Any non-NULL child that is not an integral scalar makes the element type ANY.
            boolean allIntegral = true;
            for (CompiledTree curNode : getChildren()) {
                ParseTreeType curType = curNode.getDataType();
                if (curType != ParseTreeType.NULL && ! curType.isIntegralScalar()) {
                    allIntegral = false;
                    break;
                }
            }
            
            if (! allIntegral) {
                return ParseTreeType.ANY;
            }
            
            // The widest type is folded from the first child onward. NULL children are passed to
            // widestIntegralType along with the rest.
            ParseTreeType computedType = null;
            for (CompiledTree curNode : getChildren()) {
                ParseTreeType curType = curNode.getDataType();
                if (null == computedType) {
                    computedType = curType; 
                } else {
                    computedType = ParseTreeType.widestIntegralType(computedType, curType);
                }
            }
            return computedType;
        }
    }

    public int getDimensions() {
        return _dimensions;

    }

    /**
     * Each child receives the type that ParseTreeType.valueOf(type, false) derives from the
     * array's expected type.
     */
    protected void setExpectedType(ParseTreeType type) throws SemanticException {
        for (CompiledTree curNode : getChildren()) {
            curNode.setExpectedType(ParseTreeType.valueOf(type, false));
        }
    }
}
