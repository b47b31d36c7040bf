/*
 * Returns the first argument with each run of consecutive space characters reduced to a single
 * space, keeping all other characters in order.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/*
 * FnStringCompBl - Impl of fn compbl 
 */
public class FnStringCompBl extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnStringCompBl(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        String inStr = getArg(1).getStringValue(cxt);

        StringBuffer buf = new StringBuffer();

        // Collapse each run of blanks into a single blank
        boolean inBlank = false;
        for ( int i=0;i<inStr.length();i++) {
            char curChar = inStr.charAt(i);
            if ( curChar != ' ' ) {
                inBlank = false;
                buf.append(curChar);
            }
            else {
                // Only the first blank of a run is appended, and inBlank stays true until a
                // non-blank resets it. "a   b  " becomes "a b ", and tab characters are not
                // treated as blanks.
                if ( ! inBlank )
                    buf.append(curChar);
                inBlank = true;
            }
        }
        
        return buf.toString();
    }
}
