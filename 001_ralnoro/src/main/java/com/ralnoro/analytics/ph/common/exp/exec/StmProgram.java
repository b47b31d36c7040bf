/*
 * Runs a whole program inside one local scope. Its child statements execute in order, and the last
 * one's value is the result unless a return statement ends the program early with its own value.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ReturnEvaluationException;

public class StmProgram extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmProgram(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    /**
     * @see ExecutableTree#execSelf(ParseTreeExecutionContext)
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        // it is possible for the 'return' jump out of a set of statements
        try {
            try {
                // The outer finally pops this scope whether the statements finish, return early or
                // throw.
                cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);
                
                Object retVal = null;
                
                for (ExecutableTree curNode : getChildren()) {
                    // Only the last statement's value is kept. With no statements the result is
                    // null.
                    retVal = curNode.execSelf(cxt);
                }
                
                return retVal;
            }
            catch (ReturnEvaluationException ex) {
                // A return anywhere below unwinds loops and blocks to here, and its value becomes
                // the program's result.
                return ex.getValue();
            }
            
        }
        finally {
            cxt.getSymbolTable().popScope();
        }
    }
}
