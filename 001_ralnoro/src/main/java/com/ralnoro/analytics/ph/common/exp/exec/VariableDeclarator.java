/*
 * Base for one declared variable name inside a local declaration. It keeps the name from the
 * compiled node and whether it is an array, and StmLocalVariableDeclaration reads both to create
 * the Variable.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public abstract class VariableDeclarator extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    private final String _id;
    /**
     * Set by the subclass constructors: true in VariableDeclaratorArray and false in
     * VariableDeclaratorScalar.
     */
    protected boolean _isArray;
    
    public VariableDeclarator(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.VariableDeclarator inVal) {
        super(factory, inVal);
        
        _id = inVal.getIDName();
    }
    
    /**
     * Does nothing; the enclosing declaration adds the symbols.
     */
    @Override
    protected Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        return null;
    }
    
    public String getIDName() {
        return _id;
    }
    
    public boolean getIDIsArray() {
        return _isArray;
    }
}
