package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;

import java.util.Collections;
import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * Base class for Abstract Syntax Tree (AST) nodes for DS2.
 * 
 */
public class ASTDS2 extends CommonTree {

    /**
     * Enum to indicate if an argument is required or not.
     */
    protected enum Required {
        /**
         * An argument is not required.
         */
        False,
        /**
         * An argument is required.
         */
        True
    }

    /**
     * ASTDS2 primary constructor.
     * 
     * @param t
     *            the token to use to construct this node
     */
    public ASTDS2(Token t) {
        super(t);
    }

    /**
     * The compile method implements the semantic logic for processing a node.
     * This is implemented as required by specific ASTNode subclasses.
     */
    public void compile() {
        // Nothing in base class
    }

    /**
     * ASTDS2 copy constructor.
     * 
     * @param node
     *            the source to copy
     */
    public ASTDS2(ASTDS2 node) {
        super(node);
    }

    /**
     * Returns a plain ASTDS2 even when called on a subclass, so a duplicated node loses its
     * subclass and its compile logic.
     */
    @Override
    public Tree dupNode() {
        return new ASTDS2(this);
    }

    @Override
    public String toString() {
        return token.getText() + "<" + this.getClass().getSimpleName() + ">";
    }

    /**
     * Never returns null, so callers can iterate a leaf node without a null check; the empty list
     * is immutable.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<ASTDS2> getChildren() {
        List<ASTDS2> children = (List<ASTDS2>) super.getChildren();
        if (null == children) {
            return Collections.emptyList();
        }
        return children;
    }

    /**
     * Get the description of the node
     * 
     * @return the description of the node - used mainly for debugging and logging
     */
    public String getDescription() {
        // Keeps only the simple class name, e.g. "com.x.ASTType" becomes "ASTType".
        String className = this.getClass().getName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return className + ": " + getTokenTypeString(getType()) + ", \"" + getText() + "\"";
    }

    /* -------------------------------------------------------------------------------- */
    // Protected methods for use by subclasses
    /* -------------------------------------------------------------------------------- */

    /**
     * Get a child argument of this node.
     * 
     * @param ndx
     *            the index of the desired child argument
     * @param required
     *            if true, assert the child is found
     * @return the child, or null if not found and not required
     */
    protected ASTDS2 getArg(int ndx, Required required) {
        // Walks the children to position ndx; an index past the end leaves retVal null rather than
        // throwing IndexOutOfBounds.
        ASTDS2 retVal = null;
        int count = 0;
        for (ASTDS2 curNode : getChildren()) {
            if (count == ndx) {
                retVal = curNode;
                break;
            }
            count++;
        }
        // The message counts arguments from one, so ndx 0 is reported as "Argument 1".
        if (null == retVal && required == Required.True) {
            throw new RDMAssertionException("Argument " + (ndx + 1) + " is required, but was not found.");
        }
        return retVal;
    }

    /**
     * Assert that this token's type is the specified type.
     * 
     * @param expectedType
     *            the expected token type
     */
    protected void assertTokenType(int expectedType) {
        if (getType() != expectedType) {
            throw new RDMAssertionException("Token type " + getTokenTypeString(expectedType) + " expected, "
                    + getTokenTypeString(getType()) + " found.");
        }
    }

    /**
     * Get the token type name as a string.
     * 
     * @param type
     *            the type to get.
     * @return the token type name
     */
    public static String getTokenTypeString(int type) {
        // The type must be a valid index into the parser's token name table, or this throws
        // ArrayIndexOutOfBoundsException.
        return DS2Parser.tokenNames[type] + "(" + type + ")";
    }
}
