package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTArraySpec extends ASTDS2
   {
    private long _size;
    
    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTArraySpec(Token t)
       {
        super(t);         
       }

    /**
     * compile always leaves the size at zero; no child of this node is read, so any size written
     * in the source is not carried through.
     */
    @Override
    public void compile()
       {
        _size = 0;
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
