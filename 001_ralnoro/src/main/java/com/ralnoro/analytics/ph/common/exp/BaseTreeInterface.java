package com.ralnoro.analytics.ph.common.exp;

/**
 * This class acts as the root of any trees that represent a run-time expression-like structure.
 * Note that such a tree does not itself ultimately derive from the class
 * {@link CommonTree}, hence it does not propagate properties to derived
 * classes.
 */
public interface BaseTreeInterface
{
    /**
     * Returns the input expression that this tree was compiled from.
     *
     * @return  Expression as a string.
     */
    String getExpression();

    /**
     * [deprecated] It is no longer valid to refer to a tree as having an "actual" type. A typed and cached
     * tree degenerates into a tree of "expected" types.<br>
     * <br>
     * Gets the expected type that the evaluator must produce for the result of the expression portion that
     * this subtree represents.
     *
     * @return The expected data type of the result.
     */
    ParseTreeType getDataType();

    /**
     * [deprecated] It is no longer valid to refer to a tree as having an "actual" type. A typed and cached
     * tree degenerates into a tree of "expected" types.<br>
     * <br>
     * Gets the dimension of the result.  For example, a scalar numeric has a dimension of zero.  An array
     * numeric has a dimension of one, a two-dimensional numeric array has dimension two, and so on.
     *
     * @return The dimension of the result. A scalar value has dimension 0.
     */
    int getDimensions();

    /**
     * Gets the expected type that the evaluator must produce for the result of the expression
     * portion that this subtree represents.<br>
     * <br>
     * The expected type is the same as whatever the X.X naming rules expect for the given portion of the
     * expression.  All functions and operators will validate their destination type and return an error
     * unless either type is ANY (VOID), or the coercion rules allow conversion between the return value and
     * the destination type.
     *
     * @return  Expected data type of the result.
     */
    ParseTreeType getExpectedType();

    /**
     * Gets the grammar code that indicates the type of this node.
     *
     * @return  Type-code as integer.
     */
    int getType();

    /**
     * Gets the token text of this node.
     *
     * @return
     */
    String getText();
}
