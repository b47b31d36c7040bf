/*
 * Builds one string from a variable number of arguments for the CAT, CATT, CATS and CATX function
 * types held in _fnType. Arguments are numbered from 1 and read in order. For CATX the first
 * argument is the separator, and the pieces start at argument 2. CAT appends values unchanged,
 * CATT strips trailing spaces only, CATS trims both ends, and CATX trims each piece and joins the
 * non-empty ones with the separator.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Represents N-ary String functions like CAT(n...), CATS(n...), CATX(n...),
 * and CATT(n...)
 */
public class OpStringNary extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public OpStringNary(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        String catxSeparator = null;
        StringBuffer retVal = new StringBuffer();
        int argNum = 1;
        
        if (this._fnType == FunctionType.CATX)
        {
            ExecutableTree curChild = getArg(argNum);
            catxSeparator = curChild.getStringValue(cxt);
            ++argNum;
        }
        
        int nChildren = getChildren().size();
        // argNum carries over from the separator step, so the loop starts at 2 for CATX and at 1
        // otherwise, and it runs through the last child inclusive.
        for (; argNum <= nChildren; ++argNum)
        {
            ExecutableTree curChild = getArg(argNum);
            String curVal = curChild.getStringValue(cxt);
            if (this._fnType == FunctionType.CAT)
            {
                retVal.append(curVal);
                continue;
            }
            else if (this._fnType == FunctionType.CATT)
            {
                retVal.append(right(curVal));
                continue;
            }
            else if (this._fnType == FunctionType.CATS)
            {
                retVal.append(curVal.trim());
                continue;
            }
            else if (this._fnType == FunctionType.CATX)
            {
                // The separator goes only between non-empty pieces. For example, CATX("-", "a",
                // "", "b") gives "a-b". The emptiness test runs after trimming, so an all-blank
                // value gets no separator.
                if (0 != retVal.length() && 0 != curVal.trim().length())
                    retVal.append(catxSeparator);
                retVal.append(curVal.trim());
                continue;
            }
            else
                throw new RDMAssertionException("Invalid function/operator in StringNaryOp");
        }
        
        return retVal.toString();
    }

    // Strips trailing blanks
    private static String right(String val)
    {
        // Only the space character is removed, unlike trim, which also drops tabs and other
        // control characters; "ab \t " keeps its tab and becomes "ab \t".
        int end = val.length();
        while((end > 0) && (val.charAt(end-1) == ' '))
        {
            --end;
        }
        return val.substring(0, end);
    }
}
