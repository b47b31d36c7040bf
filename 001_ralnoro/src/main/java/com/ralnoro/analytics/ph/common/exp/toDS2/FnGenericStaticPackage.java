/*
 * Translates a builtin call into pkgVar.fn(args) text, taking the package variable name from the
 * function's FunctionMap entry. The exec overloads chain from no name, to an explicit name, to
 * explicit arguments, to a static helper. This lets a subclass replace the function name or the
 * argument list at the step it needs.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

import java.util.List;

/**
 * Translates a builtin function into a method call on a static package variable.
 */
public class FnGenericStaticPackage extends FunctionCallBuiltin
{
	/**
	 * Set once in the constructor from the function map entry.
	 */
	public final String _pkgVarName;

	public FnGenericStaticPackage(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
		// The cast requires this function's entry to be a StaticPackageEntry, and any other entry
		// kind fails with ClassCastException.
		FunctionMap.StaticPackageEntry fnMapEntry = (FunctionMap.StaticPackageEntry)FunctionMap.getEntry(_sasdsFnName);
        _pkgVarName = fnMapEntry._pkgVarName;
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        return exec(cxt, getFunctionName());
    }
    
    @Override
    protected String exec(ParseTreeContext cxt, String fnName) {
    	return exec(cxt, fnName, getArguments(cxt));
    }
    
    protected String exec(ParseTreeContext cxt, String fnName, List<String> args) {
    	return exec(cxt, _pkgVarName, fnName, args);
    }

    /**
     * Static so that helpers such as FnTableColumnsAdd can emit calls with any package variable
     * without an instance; cxt is unused here.
     */
    protected static String exec(ParseTreeContext cxt, String pkgVarName, String fnName, List<String> args) {
        return DS2FormattedWriter.getMethodCall(pkgVarName, fnName, args.toArray(new String[0]));
    }
}
