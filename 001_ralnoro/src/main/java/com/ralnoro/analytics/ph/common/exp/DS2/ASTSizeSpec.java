package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTSizeSpec extends ASTDS2
   {
    private long _size;
    
    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTSizeSpec(Token t)
       {
        super(t);         
       }

    /**
     * The node text must be a decimal integer within long range, or NumberFormatException is
     * thrown.
     */
    @Override
    public void compile()
       {
        _size = Long.parseLong(getText());
       }

    /**
     * Get the size.
     * @return the size 
     */
    public long getSize()
       {
        return _size;
       }
   }
