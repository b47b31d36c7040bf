package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTReturnsClause extends ASTDS2 {
    private ASTType _dataType;

    /**
     * Construct from token.
     * 
     * @param t
     *            the token
     */
    public ASTReturnsClause(Token t) {
        super(t);
    }

    /**
     * The returns clause must have exactly one meaningful child, its data type; a missing one
     * throws.
     */
    @Override
    public void compile() {
        _dataType = (ASTType) getArg(0, Required.True);
    }

    /**
     * Get the data type specified in the returns clause.
     * 
     * @return the data type
     */
    public ASTType getDataType() {
        return _dataType;
    }
}
