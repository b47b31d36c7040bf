/*
 * Translates a builtin into a plain function call with no package variable, using the arguments as
 * FunctionCallBuiltin translates them.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

import java.util.List;

public class FnGenericSystem extends FunctionCallBuiltin
{
	public FnGenericSystem(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

	@Override
	public String exec(ParseTreeContext cxt) {
		List<String> args = super.getArguments(cxt);
		// Null goes in place of a package variable name, and super.getArguments skips any argument
		// override in a subclass of this class.
		return DS2FormattedWriter.getMethodCall(null, getFunctionName(), args.toArray(new String[0]));
	}
}
