/*
 * Evaluates the counting functions N, NMISS and MISSING as a long. For N and NMISS, an
 * ArgValueTraverser walks the arguments into an ArgValueVisitor, and the chosen count is read back
 * from that visitor. MISSING skips the traversal and tests only its first argument.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.text.StringCharacterIterator;

/*
 * FnN - Impl of n function
 */
public class FnN extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnN(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // MISSING must be handled before the traversal, because dispatch below accepts only NMISS
        // and N and raises an assertion error for any other type.
        if (_fnType==FunctionType.MISSING)
            return fnMissing(cxt);

        ArgValueTraverser traverser = new ArgValueTraverser(ValueTraverser.ValuesAreDouble.False, this, cxt);
        return getLongValue(_fnType, traverser);
    }
    
    protected static long getLongValue(FunctionType fnType, ValueTraverser traverser) {
        ArgValueVisitor visitor = new ArgValueVisitor();
        traverser.traverse(fnType, visitor, true);
        return dispatch(fnType,visitor);
    }
    private static long dispatch(FunctionType fnType, ArgValueVisitor visitor) {
        if (fnType==FunctionType.NMISS)
            return visitor.getNMissing();
        else if (fnType==FunctionType.N)
            return visitor.getNValues();
        else
            throw new RDMAssertionException("Invalid operation");
    }
    
    /**
     * Returns 1 for a variable flagged missing in the symbol table, for an argument whose
     * evaluation throws a null-value error, or for a string made only of blanks. Any other value,
     * numbers included, gives 0.
     */
    protected long fnMissing(ParseTreeExecutionContext cxt) throws EvaluationException {
        ExecutableTree arg = getArg(1);
        if (arg instanceof LValue) {
            LValue lval = (LValue) arg;
            ConstVariableInterface var = lval.getVariable(cxt.getSymbolTable());
            if (var.isMissing()) 
                return 1;
        }
        
        {   Object objVal = null;
            try { objVal = arg.execSelf(cxt); }
            catch (NullValueEvaluationException ex) { return 1; }
        
            if (objVal instanceof String ) {
                String strVal = (String)objVal;
                StringCharacterIterator it = new StringCharacterIterator(strVal);
            
                // An empty string yields DONE at once and so counts as missing, as does "   ". For
                // " a", 0 is returned at the second character.
                for (char curChar = it.first(); curChar != StringCharacterIterator.DONE; curChar = it.next()) {
                    if (curChar != ' ')
                        return 0;        
                }
                return 1;
            }
            else return 0;
        }
        
    }
}
