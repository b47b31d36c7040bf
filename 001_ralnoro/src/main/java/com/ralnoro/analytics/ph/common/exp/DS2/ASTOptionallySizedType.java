/*
 * Records the type name and, only when a size spec child exists, its already compiled size.
 */
package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTOptionallySizedType extends ASTType {
    /**
     * Construct from token.
     * 
     * @param t
     *            the token
     */
    public ASTOptionallySizedType(Token t) {
        super(t);
    }

    @Override
    public void compile() {
        _name = this.getText();
        ASTSizeSpec sizeSpec = (ASTSizeSpec) getArg(0, Required.False);
        _hasSize = null != sizeSpec;
        if (_hasSize) {
            // With no child, _size keeps whatever value it held before.
            _size = sizeSpec.getSize();
        }
    }
}
