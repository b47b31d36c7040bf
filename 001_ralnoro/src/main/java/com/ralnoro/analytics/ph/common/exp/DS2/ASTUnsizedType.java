package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTUnsizedType extends ASTType
   {
    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTUnsizedType(Token t)
       {
        super(t);         
       }

    /**
     * Unsized types record only their name and explicitly clear the size flag.
     */
    @Override
    public void compile()
       {
        _name = this.getText();
        _hasSize = false;
       }
   }
