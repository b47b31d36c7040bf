/*
 * Records the type name and the required size taken from the first child.
 */
package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTSizedType extends ASTType
   {
    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTSizedType(Token t)
       {
        super(t);         
       }

    @Override
    public void compile()
       {
        _name = this.getText();
        _hasSize = true;
        // Children compile first, so the size spec already holds its parsed value; a missing child
        // throws.
        ASTSizeSpec sizeSpec = (ASTSizeSpec)getArg(0, Required.True);
        _size = sizeSpec.getSize();
       }
   }
