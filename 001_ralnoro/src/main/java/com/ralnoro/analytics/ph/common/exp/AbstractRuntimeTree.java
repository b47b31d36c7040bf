package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as the root of any trees that represent a run-time expression-like structure.
 * Note that such a tree does not itself ultimately derive from the class
 * {@link CommonTree}, hence it does not propagate properties to derived
 * classes.
 */
public class AbstractRuntimeTree<T extends AbstractRuntimeTree<T>>
implements BaseTreeInterface
{
    /**
     * The text of the expression this subtree represents.
     */
    private final String _exp;

    /**
     * The type of this node.  This is identical to the parse tree type.
     */
    private final ParseTreeType _actualType;

    /**
     * The expected type that this node should be returned as.  Acts as a proxy for the expected value of
     * _actualType.
     */
    private final ParseTreeType _expectedType;

    /**
     * The grammar value corresponding to this tree node.
     */
    private final int _tokenType;

    /**
     * Not final, unlike the other fields, because setText lets subclasses replace the token text
     * after construction.
     */
    private String _tokenText;

    /**
     * The child nodes.
     */
    private final List<T> _children;

    /**
     * @param inVal
     */
    public AbstractRuntimeTree(CompiledTree inVal)
    {
        _exp = inVal.getExpression();
        _actualType  = inVal.getDataType();
        _expectedType = inVal.getExpectedType();
        _tokenType    = inVal.getType();
        _tokenText    = inVal.getText();
        // Starts empty; only the factory constructor fills it, so a node built from this
        // constructor alone has no children even when inVal does.
        _children = new ArrayList<>();

    }

    /**
     * Constructor
     * @param factory
     * @param inVal
     */
    public AbstractRuntimeTree(AbstractTreeFactory factory, CompiledTree inVal)
    {
        this(inVal);
        for (CompiledTree curNode : inVal.getChildren())
        {
            // Unchecked cast: the factory must produce the node class T for every child, or a
            // ClassCastException surfaces later when a child is read as T.
            _children.add((T)factory.createClass(curNode));
        }
    }

    /**
     * @return The child nodes.
     */
    public final List<T> getChildren()
    {
        // Returns the live list, so callers can change this node's children.
        return _children;
    }

    /**
     * Returns the input expression that this tree was compiled from.
     *
     * @return  Expression as a string.
     */
    @Override
    public final String getExpression()
    {
        return _exp;
    }

    /**
     * [deprecated] It is no longer valid to refer to a tree as having an "actual" type. A typed and cached
     * tree degenerates into a tree of "expected" types.<br>
     * <br>
     * Gets the expected type that the evaluator must produce for the result of the expression portion that
     * this subtree represents.
     *
     * @return The expected data type of the result.
     */
    @Override
    public final ParseTreeType getDataType()
    {
        return _actualType;
    }

    /**
     * [deprecated] It is no longer valid to refer to a tree as having an "actual" type. A typed and cached
     * tree degenerates into a tree of "expected" types.<br>
     * <br>
     * Gets the dimension of the result.  For example, a scalar numeric has a dimension of zero.  An array
     * numeric has a dimension of one, a two-dimensional numeric array has dimension two, and so on.
     *
     * @return The dimension of the result. A scalar value has dimension 0.
     */
    @Override
    public int getDimensions()
    {
        // Any array type reports 1; deeper nesting is not distinguished here.
        return _actualType.isArray() ? 1: 0;
    }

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
    @Override
    public final ParseTreeType getExpectedType()
    {
        return _expectedType;
    }

    /**
     * Gets the grammar code that indicates the type of this node.
     *
     * @return  Type-code as integer.
     */
    @Override
    public final int getType()
    {
        return _tokenType;
    }

    /**
     * @return
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getText()
     */
    @Override
    public final String getText()
    {
        return _tokenText;
    }

    /**
     * @param val
     */
    protected final void setText(String val)
    {
        _tokenText = val;
    }

    /**
     * Returns the compiled child-index specified
     *
     * @param argNum
     * @return
     */
    public final T getArg(int argNum)
    {
        T retVal = getOptionalArg(argNum);
        if (null == retVal)
        {
            throw new RDMAssertionException("Argument " + argNum + " not supplied");
        }
        return retVal;
    }

    /**
     * @param argNum
     * @return null if arg does not exist
     */
    public final  T getOptionalArg(int argNum)
    {
        // Arguments are 1-based: argNum 1 reads index 0. A number above the child count gives
        // null, but zero or a negative number reaches get() and throws IndexOutOfBoundsException.
        if (argNum > _children.size())
        {
            return null;
        }
        return _children.get(argNum - 1);
    }
}
