package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.CaseInsensitiveSet;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.antlr.SASDSParser;
import com.ralnoro.analytics.ph.common.exp.ex.ArrayExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.DataTypeUnexpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.NumArgsSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ReturnNotFoundSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.UnreachableCodeSemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.Collections;
import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * A typed parse tree node built on the ANTLR tree framework. Besides the token it holds the expression
 * string (root node only), the actual data type and the expected data type of the node, and it performs
 * type computation, error checks and data type conversion checks for the compiled expression.
 */
public class CompiledTree extends CommonTree implements BaseTreeInterface
{
    private String _exp;

    private ParseTreeType _actualType;

    private ParseTreeType _expectedType;

    /**
     * Default Constructor.
     */
    public CompiledTree()
    {
    }

    /**
     * Constructor
     * @param token
     */
    public CompiledTree(Token token)
    {
        super(token);
    }

    /**
     * Constructor
     * @param node
     */
    public CompiledTree(CompiledTree node)
    {
        super(node);
    }

    /**
     * Makes a copy of this node without its children.
     *
     * @return
     * @see org.antlr.runtime.tree.CommonTree#dupNode()
     */
    @Override
    public Tree dupNode()
    {
        return new CompiledTree(this);
    }

    /**
     * Overridden method.
     * @return The node as a string.
     * @see org.antlr.runtime.tree.CommonTree#toString()
     */
    @Override
    public String toString()
    {
        // Throws NullPointerException on a node created with the default constructor, which has no
        // token.
        return this.token.getText() + "<CompiledTree>" ;
    }

    /**
     * @return The children of this node.
     */
    @Override
    public List<CompiledTree> getChildren()
    {
        List children = super.getChildren();
        if (null == children)
        {
            // Yields an empty immutable list rather than null, so callers can iterate without a
            // check; adding to it throws.
            return Collections.EMPTY_LIST;
        }
        return children;
    }

    /**
     * Sets the expression for this expression.  Only the root node will have the expression.
     *
     * @param exp
     */
    public void setExpression(String exp)
    {
        _exp = exp;
    }

    /**
     * Returns the expression that corresponds to this tree node.  Only the root node will have the expression,
     * all others will return null.
     *
     * @return
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getExpression()
     */
    @Override
    public String getExpression()
    {
        return _exp;
    }

    /**
     * Gets the actual data type this node will return.
     * @return
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getDataType()
     */
    @Override
    public final ParseTreeType getDataType()
    {
        return _actualType;
    }

    /**
     * Gets the dimension of the result.  For example, a scalar numeric has a dimension of zero.  An array
     * numeric has a dimension of one, a two-dimensional numeric array has dimension two, and so on.
     * @return
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getDimensions()
     */
    @Override
    public int getDimensions()
    {
        return _actualType.isArray() ? 1: 0;
    }

    /**
     * Tells whether this node may have a null data type.
     * @return
     */
    public boolean typeMayBeNull()
    {
        return false;
    }

    /**
     * This is the expected data type that the evaluator is expected to optionally cast its data type to.
     * @return
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getExpectedType()
     */
    @Override
    public final ParseTreeType getExpectedType()
    {
        return _expectedType;
    }

    /**
     * Sets the expected data type that the evaluator is expected to optionally cast its data type to.
     *
     * @param expectedType
     * @see com.ralnoro.analytics.ph.common.exp.BaseTreeInterface#getExpectedType()
     */
    protected void setExpectedType(ParseTreeType expectedType) throws SemanticException
    {
        // The conversion is checked before the type is stored, so a bad expected type throws and
        // leaves the node unchanged.
        verifyConversion(_actualType, expectedType, this);
        // ANY is never stored; the previous expected type is kept instead.
        if (!expectedType.isAny())
        {
            _expectedType = expectedType;
        }
    }

    /**
     * Expression roots compute node types from the bottom up.  This works by recursively computing the node
     * type for each child node of a tree, then for itself.
     *
     * @return
     */
    protected final ParseTreeType rootComputeNodeType(ParseTreeCompileContext cxt, ParseTreeType expectedType)
    throws SemanticException
    {
        // Only a root may start the pass, since scopes and type results are built from the top
        // down.
        if (null != getParent())
        {
            throw new RDMAssertionException("rootComputeNodeType() called on non-root node.");
        }

        CompiledTree curNode = this;
        // The root is visited once; the walk covers its whole subtree, so each node gets its type
        // computed once.
        while (null != curNode)
        {
            // a DO token opens a new scope-block
            boolean newSymbolContext = (curNode.getType() == SASDSParser.DO);
            if (newSymbolContext)
            {
                cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);
            }

            // Children get their types before their parent, since a parent's type may depend on
            // theirs.
            traverseChildFirst(curNode, cxt);

            if (newSymbolContext)
            {
                // Pushes and pops are paired around the subtree so a block's symbols vanish once
                // it ends.
                cxt.getSymbolTable().popScope();
            }

            curNode = null;
        }

        // The error checks run only after every node has a type.
        traverseParentFirst(this, cxt);

        List<CompiledTree> nodeList = getChildren();

        if (!nodeList.isEmpty())
        {
            // The expression's type is the type of its last statement; a void expression statement
            // uses the type of its wrapped argument.
            CompiledTree lastStm = nodeList.get(nodeList.size() - 1);
            ParseTreeType lastStmType = lastStm.getDataType();
            if (lastStmType != ParseTreeType.VOID)
            {
                setDataType(lastStmType);
            }
            else if (lastStm instanceof StmExpression)
            {
                lastStmType = lastStm.getArg(1).getDataType();
                setDataType(lastStmType);
            }
            else
            {
                setDataType(ParseTreeType.VOID);
            }

            // A void result fails when the caller expected a non-void value.
            if ((getDataType() == ParseTreeType.VOID) && (null != expectedType) && (expectedType != ParseTreeType.VOID))
            {
                throw new ReturnNotFoundSemanticException(this);
            }

            // Statements from index 1 up to the one before last must be void; the first statement,
            // index 0, is not checked.
            for (int ndx = 1; ndx < nodeList.size() - 1; ndx++)
            {
                CompiledTree curStm = nodeList.get(ndx);
                if (curStm.getDataType() != ParseTreeType.VOID)
                {
                    throw new UnreachableCodeSemanticException(curStm);
                }
            }
        }

        return getDataType();
    }

    /**
     * @param node
     * @throws ParserException
     */
    private void traverseChildFirst(CompiledTree node, ParseTreeCompileContext cxt)
    {
        for (CompiledTree curNode : node.getChildren())
        {
            // a DO token opens a new scope-block
            boolean newSymbolContext = (curNode.getType() == SASDSParser.DO);
            if (newSymbolContext)
            {
                cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);
            }

            traverseChildFirst(curNode, cxt);

            if (newSymbolContext)
            {
                cxt.getSymbolTable().popScope();
            }
        }
        // Runs only after all children are typed, so overrides may read their children's types.
        node.computeNodeType(cxt);
    }

    private void traverseParentFirst(CompiledTree node, ParseTreeCompileContext cxt)
    {
        node.parentFirstErrorCheck(cxt);

        node.parentFirstErrorCheckEnter(cxt);

        for (CompiledTree curNode : node.getChildren())
        {
            traverseParentFirst(curNode, cxt);
        }

        node.parentFirstErrorCheckExit(cxt);
    }

    /**
     * Overridable - computes the data type of this node.  Called from traverseChildFirst() after the children
     * of this node have been visited.  Implementations must set the data type via setDataType().
     * @return
     */
    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
    throws SemanticException
    {
        return setDataType(ParseTreeType.VOID);
    }

    /**
     * Overridable - Performs an error check before visiting children.
     * @throws SemanticException
     */
    protected void parentFirstErrorCheckEnter(ParseTreeCompileContext cxt)
    throws SemanticException
    {}

    /**
     * Overridable - Performs an error check before visiting children.
     * @throws SemanticException
     */
    protected void parentFirstErrorCheck(ParseTreeCompileContext cxt)
    throws SemanticException
    {}

    /**
     * Overridable - Performs an error check after all children have been visited - this is always the
     * opposite of parentFirstErrorCheckEnter
     *
     * @param cxt
     * @throws SemanticException
     */
    protected void parentFirstErrorCheckExit(ParseTreeCompileContext cxt)
    throws SemanticException
    {}

    /**
     * @param type
     * @return
     */
    protected final ParseTreeType setDataType(ParseTreeType type)
    {
        // A null type is allowed only on nodes that accept it; for an expression statement the
        // wrapped argument must be a LiteralNull.
        if (type.isNull())
        {
            CompiledTree testNode = this;
            if (this instanceof StmExpression)
            {
                testNode = ((StmExpression)this).getArg(1);
                if (!(testNode instanceof LiteralNull))
                {
                    throw new RDMAssertionException("Data type may not be null: " + testNode.getClass().getSimpleName());
                }
            }

            if (!testNode.typeMayBeNull())
            {
                throw new RDMAssertionException("Data type may not be null: " + testNode.getClass().getSimpleName());
            }
        }
        _actualType = type;
        // Setting the actual type also resets the expected type, so any earlier setExpectedType is
        // lost.
        _expectedType = type;
        return _actualType;
    }

    /**
     * Verifies that the node has exactly the number of arguments expected.
     *
     * @param nExpectedArgs
     * @throws ParserException
     */
    protected final void checkNumArgs(int nExpectedArgs)
    throws NumArgsSemanticException
    {
        checkNumArgs(nExpectedArgs, nExpectedArgs);
    }

    /**
     * Verifies that the number of arguments of the node lies within the given range.
     *
     * @param nMinExpectedArgs
     * @param nMaxExpectedArgs
     * @throws ParserException
     */
    protected final void checkNumArgs(int nMinExpectedArgs, int nMaxExpectedArgs)
    throws NumArgsSemanticException
    {
        int nActualArgs = getNumArgs();
        if ((nActualArgs < nMinExpectedArgs) || (nActualArgs > nMaxExpectedArgs))
        {
            // The exception is passed only the minimum, even when a range is checked.
            throw new NumArgsSemanticException(this, nMinExpectedArgs, nActualArgs);
        }
    }

    /**
     * Return the number of arguments given to a node.
     *
     * @return
     */
    protected final int getNumArgs()
    {
        return getChildCount();
    }

    /**
     * Returns the n'th child.  This function is index 1 based, meaning the first argument has a fetch
     * index of 1.  Throws if the argument is not supplied.
     *
     * It is up to the derived class to interpret children in the manner expected.
     *
     * @param argNum
     * @return
     */
    protected CompiledTree getArg(int argNum)
    {
        return getArg(argNum, false);
    }

    /**
     * Returns the n'th child, or null if it does not exist.  This function is index 1 based, meaning the
     * first argument has a fetch index of 1.
     *
     * It is up to the derived class to interpret children in the manner expected.
     *
     * @param argNum
     * @return
     */
    protected CompiledTree getOptionalArg(int argNum)
    {
        return getArg(argNum, true);
    }

    /**
     * @param argNum
     * @param isOptional
     * @return
     */
    private CompiledTree getArg(int argNum, boolean isOptional)
    {
        if (argNum > getChildCount())
        {
            if (isOptional)
            {
                return null;
            }
            throw new RDMAssertionException("Argument " + argNum + " not supplied");
        }
        // 1-based: argNum 1 gives child 0. Zero or a negative number is not guarded here.
        return (CompiledTree)super.getChild(argNum - 1);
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
            // Scalar rules: INT and FLOAT convert to BOOL, and INT, FLOAT and BOOL convert to each
            // other; DATE, TIME, STRING, TABLE and any other target accept nothing but the same
            // type.
            if (newType == ParseTreeType.BOOL)
            {
                if ((oldType != ParseTreeType.INT) && (oldType != ParseTreeType.FLOAT))
                {
                    throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
                }
            }
            else if (newType == ParseTreeType.DATE)
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else if (newType == ParseTreeType.TIME)
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else if (newType == ParseTreeType.FLOAT)
            {
                if (oldType.isInt() || oldType.isBoolean())
                {
                    return;
                }
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else if (newType == ParseTreeType.INT)
            {
                if (oldType.isFloat() || oldType.isBoolean())
                {
                    return;
                }
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else if (newType == ParseTreeType.STRING)
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else if (newType == ParseTreeType.TABLE)
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
            else
            {
                throw new DataTypeUnexpectedSemanticException(parseNode, newType, oldType);
            }
        }
    }

    /**
     * Gets the names written by this tree that are not declared locally.
     * @return
     */
    public CaseInsensitiveSet getOutputNames()
    {
        ParseTreeCompileContext cxt = new ParseTreeCompileContext(new SymbolTable(),
            ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.VALID);
        CaseInsensitiveSet retVal = new CaseInsensitiveSet();
        getOutputNames(this, cxt, retVal);
        return retVal;
    }

    /**
     * Adds all the possible names to the outputNames that might represent possible write operations.
     *
     * @param node
     * @param outputNames
     */
    private void getOutputNames(CompiledTree node, ParseTreeCompileContext cxt, CaseInsensitiveSet outputNames)
    {
        boolean newSymbolContext = false;
        if (node.getType() == SASDSParser.DO)
        {
            // This is a new scope-block
            newSymbolContext = true;
            cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);
        }
        else if (node instanceof OpAssignment)
        {
            // This seems like a write operation
            OpAssignment opAssignment = (OpAssignment)node;
            // Assumes the first argument of an assignment is always an LValue; anything else
            // throws ClassCastException.
            LValue lval = (LValue)opAssignment.getArg(1);
            String symbolName = lval.getName();
            // Names declared in an enclosing local scope are not outputs.
            if (!cxt.getSymbolTable().contains(symbolName))
            {
                // It's not known locally, so it's an output name
                outputNames.add(symbolName);
            }
        }
        else if (node instanceof VariableDeclarator)
        {
            VariableDeclarator varDecl = (VariableDeclarator)node;
            // The declared type does not matter here; only the presence of the name is recorded.
            cxt.getSymbolTable().put(new Variable(varDecl.getIDName(), DataTypes.INT, false));
        }

        for (CompiledTree curNode: node.getChildren())
        {
            getOutputNames(curNode, cxt, outputNames);
        }

        if (newSymbolContext)
        {
            cxt.getSymbolTable().popScope();
        }
    }

    /**
     * Gets the names read by this tree that are not declared locally.
     *
     * @return
     */
    public CaseInsensitiveSet getInputNames()
    {
        ParseTreeCompileContext cxt = new ParseTreeCompileContext(new SymbolTable(),
            ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.VALID);
        CaseInsensitiveSet retVal = new CaseInsensitiveSet();
        getInputNames(this, cxt, retVal);
        return retVal;
    }

    /**
     * Adds all the possible names to the inputNames that might represent possible read operations.
     *
     * @param node
     * @param inputNames
     */
    private void getInputNames(CompiledTree node, ParseTreeCompileContext cxt, CaseInsensitiveSet inputNames)
    {
        boolean newSymbolContext = false;
        if (node.getType() == SASDSParser.DO)
        {
            // This is a new scope-block
            newSymbolContext = true;
            cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);
        }
        else if (node instanceof VariableDeclarator)
        {
            VariableDeclarator varDecl = (VariableDeclarator)node;
            cxt.getSymbolTable().put(new Variable(varDecl.getIDName(), DataTypes.INT, false));
        }
        else if (node instanceof LValue)
        {
            // The left-hand side of an assignment is a write operation and is ignored
            boolean isPossibleInput = true;
            CompiledTree parent = (CompiledTree)node.getParent();
            if (parent instanceof OpAssignment)
            {
                CompiledTree child = parent.getArg(1);
                // Only the assignment target is skipped; an LValue on the right-hand side still
                // counts as a read.
                if (child == node)
                {
                    isPossibleInput = false;
                }
            }
            if (isPossibleInput)
            {
                LValue lval = (LValue)node;
                String symbolName = lval.getName();
                if (!cxt.getSymbolTable().contains(symbolName))
                {
                    // It's not known locally, so it's an input name
                    inputNames.add(symbolName);
                }
            }
        }

        for (CompiledTree curNode: node.getChildren())
        {
            getInputNames(curNode, cxt, inputNames);
        }

        if (newSymbolContext)
        {
            cxt.getSymbolTable().popScope();
        }
    }
}
