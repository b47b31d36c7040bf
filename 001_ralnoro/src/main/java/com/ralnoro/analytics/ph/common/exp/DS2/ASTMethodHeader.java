package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTMethodHeader extends ASTDS2 {
    private String _name;
    private ASTType _returnType;
    private List<ASTParameter> _parameters = new ArrayList<ASTParameter>();

    /**
     * Construct from token.
     * 
     * @param t
     *            the token to use to construct this node
     */
    public ASTMethodHeader(Token t) {
        super(t);
    }

    /**
     * Child 0 is always the method name; every later child is either a RETURNS clause or a
     * parameter, in source order.
     */
    @Override
    public void compile() {
        _name = getArg(0, Required.True).getText();

        // Process optional RETURNS and PARMS clauses
        _returnType = null;
        // A child that is neither a returns clause nor an ASTParameter fails with
        // ClassCastException here.
        for (int ndx = 1; ndx < getChildCount(); ndx++) {
            ASTDS2 curNode = (ASTDS2) getChild(ndx);
            if (curNode instanceof ASTReturnsClause) {
                if (null != _returnType) {
                    throw new RDMAssertionException("Invalid DS2 method header - multiple returns clauses");
                }
                _returnType = ((ASTReturnsClause) curNode).getDataType();
            } else {
                // Parameters are appended without clearing the list, so calling compile twice
                // would duplicate them.
                _parameters.add((ASTParameter) curNode);
            }

        }
    }

    /**
     * Get the method name.
     * 
     * @return the method name
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the method return type.
     * 
     * @return the return type
     */
    public ASTType getReturnType() {
        return _returnType;
    }

    /**
     * Get the list of method parameters.
     * 
     * @return the parameter list
     */
    public List<ASTParameter> getParameters() {
        return _parameters;
    }
}
