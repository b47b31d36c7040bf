/*
 * Base for function-call translation nodes. At construction it reads the function name from the
 * parsed call. exec translates each child in order into argument text and formats a call from the
 * name and those arguments. Subclasses change the result by overriding getFunctionName or
 * getArguments, or by calling the two-argument exec with another name.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

import java.util.ArrayList;
import java.util.List;

public abstract class FunctionCall extends DS2TranslationTree {

    public FunctionCall(CompiledTree inVal) {
        super(inVal);

        // Both constructors run init, so _sasdsFnName is set whichever one is used. The cast in
        // init requires inVal to be a parsed FunctionCall.
        init(inVal);
    }

    public FunctionCall(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);

        init(inVal);
    }

    private void init(CompiledTree inVal) {
        com.ralnoro.analytics.ph.common.exp.FunctionCall typedVal =
                (com.ralnoro.analytics.ph.common.exp.FunctionCall) inVal;

        _sasdsFnName = typedVal.get_fnName();
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        return exec(cxt, getFunctionName());
    }

    /**
     * Returns one entry per child, in child order, so argument N is at index N-1. The table
     * functions rely on this when they replace entries by index.
     */
    public List<String> getArguments(ParseTreeContext cxt) {
        List<String> retVal = new ArrayList<String>();
        for (DS2TranslationTree curNode : this.getChildren()) {
            retVal.add(curNode.exec(cxt));
        }

        return retVal;
    }

    public String getFunctionName() {
        return _sasdsFnName;
    }

    /**
     * Lets a subclass emit a call under a name it computes, as FnTableRowColumnGet does.
     */
    protected String exec(ParseTreeContext cxt, String fnName) {
        List<String> args = getArguments(cxt);

        // The first argument is null here, while FnTableRowsAdd passes a package variable name in
        // that position to DS2StringWriter.writeMethodCall.
        return DS2FormattedWriter.getMethodCall(null, fnName, args.toArray(new String[0]));
    }

    protected String _sasdsFnName;
}
