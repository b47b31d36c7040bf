/*
 * Declarator for a scalar variable: it marks itself as not an array, so
 * StmLocalVariableDeclaration gives the new variable a null value.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

public class VariableDeclaratorScalar extends VariableDeclarator {
    private static final long serialVersionUID = 1L;
    
    public VariableDeclaratorScalar(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, (com.ralnoro.analytics.ph.common.exp.VariableDeclarator)inVal);
        
        _isArray = false;
    }
}
