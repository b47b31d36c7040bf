/*
 * Declarator for an array variable: it marks itself as an array, so StmLocalVariableDeclaration
 * gives the new variable an empty ArrayList.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

public class VariableDeclaratorArray extends VariableDeclarator {
    private static final long serialVersionUID = 1L;
    
    public VariableDeclaratorArray(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, (com.ralnoro.analytics.ph.common.exp.VariableDeclarator)inVal);
        
        _isArray = true;
    }
}
