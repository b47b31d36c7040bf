package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTType extends ASTDS2 {
    /**
     * Is a size associated with the type
     */
    protected boolean _hasSize;
    /**
     * The size of the type.
     */
    protected long _size;
    /**
     * the type name
     */
    protected String _name;

    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTType(Token t) {
        super(t);
    }

    /**
     * Is a size associated with this type.
     * @return whether a size is associated with this type 
     */
    public boolean hasSize() {
        return _hasSize;
    }

    /**
     * Get the size, if any, associated with this type.
     * @return the size 
     * @see #hasSize() 
     */
    public long getSize() {
        return _size;
    }

    /**
     * Get the type name
     * @return the type name
     */
    public String getName() {
        return _name;
    }
}
