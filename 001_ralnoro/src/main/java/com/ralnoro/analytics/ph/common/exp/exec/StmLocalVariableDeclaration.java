/*
 * Declares local variables when executed. Each child is a VariableDeclarator, and for each one a
 * Variable of the declared data type is put into the symbol table. The declarators themselves do
 * nothing when run.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.ArrayList;

public class StmLocalVariableDeclaration extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    private DataTypes _type;
    
    public StmLocalVariableDeclaration(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmLocalVariableDeclaration inVal) {
        super(factory, inVal);
        
        _type = inVal.get_type();
    }
    
    @Override
    protected Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        addSymbols(cxt.getSymbolTable());
        return null;
    }
    
    private void addSymbols(SymbolTable symbolTable) {
        for (ExecutableTree curNode : getChildren()) {
            // The cast throws ClassCastException if a child is not a declarator.
            VariableDeclarator idNode = (VariableDeclarator) curNode;
            
            Object value = null;
            boolean isArray = idNode.getIDIsArray();
            
            // Arrays start as an empty ArrayList, and scalars start as null.
            if (isArray) {
                value = new ArrayList();
            }

            // Uses the name and array flag read from the declarator, together with the single type
            // shared by the whole declaration.
            symbolTable.put(new Variable(idNode.getIDName(), _type, isArray, value));
        }
    }
}
