package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/*
 * FnStringCompress - Impl of fn compress 
 */
public class FnStringCompress extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnStringCompress(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        StringBuffer result = new StringBuffer();
        
        // First argument is string value
        String inStr = getArg(1).getStringValue(cxt);

        // Second arg is list of characters to be excluded, or kept if 'k' or 'K' in modifiers
        ExecutableTree right = getOptionalArg(2);
        // Without a second argument, only spaces are removed.
        String charList = ( null != right ? getArg(2).getStringValue(cxt) : " " ); // default is ' '

        ExecutableTree third = getOptionalArg(3);
        String modifiers = (null!=third ? getArg(3).getStringValue(cxt) : null);
        
        // Any 'k' or 'K' in the modifiers switches to keep mode; other modifier letters are
        // ignored here.
        boolean exclude = ( null == modifiers || -1 == modifiers.indexOf('k') && -1 == modifiers.indexOf('K') );
                
        for ( int i=0;i<inStr.length();i++) {
            char curChar = inStr.charAt(i);
            if ( (exclude && -1 == charList.indexOf(curChar)) || // not in exclusion list, or
                 (!exclude && -1 != charList.indexOf(curChar) )) {  // is in the inclusion list
                result.append(curChar);
            }
        }
        
        return result.toString();
    }
}
