/*
 * Counts non-overlapping occurrences of the second argument inside the first. Before counting, it
 * applies FnStringFind modifiers, taken from an optional third argument, for case folding and
 * blank trimming.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/*
 * FnStringCount - Impl of count string function
 */
public class FnStringCount extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnStringCount(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
            String stringToSearch  = getArg(1).getStringValue(cxt);
            String stringToFind = getArg(2).getStringValue(cxt);
            // The modifier string defaults to empty when the third argument is absent.
            String modifiers=new String();
            ExecutableTree third = getOptionalArg(3);
            if (null != third) {
                modifiers = third.getStringValue(cxt);
            }
            FnStringFind.Modifiers findMods = new FnStringFind.Modifiers(modifiers);
            
            // Both strings are lowercased together so the match ignores case. Trimming, when
            // requested, comes after and strips outer whitespace from each string.
            if (findMods.m_ignoreCase){
                stringToSearch=stringToSearch.toLowerCase();
                stringToFind=stringToFind.toLowerCase();
            }
            if (findMods.m_trimBlanks){
                stringToSearch=stringToSearch.trim();
                stringToFind=stringToFind.trim();
            }
            // An empty search string would never advance the position
            if (stringToFind.isEmpty()) {
                return 0;
            }
            int pos=0, count=0;
            while((pos=stringToSearch.indexOf(stringToFind,pos)) != -1) {
                // Advancing past the whole match keeps matches from overlapping: searching "aaaa"
                // for "aa" counts 2, not 3.
                pos+=stringToFind.length();
                count++;
            }
            return count;
    }
}
