/*
 * Serves as the base for compiled tree nodes that can be assigned to. Subclasses supply a name and
 * a maximum dimension count, and set a global flag that stays false until they call setIsGlobal.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public abstract class LValue extends CompiledTree {

    public LValue(Token tok) {
        super(tok);
    }

    abstract int getMaxDimensions(ParseTreeCompileContext cxt) throws SemanticException;
    abstract String getName();

    public boolean isGlobal() {
        return _isGlobal;
    }

    protected void setIsGlobal(boolean val) {
        _isGlobal = val;
    }

    private boolean _isGlobal;
}
