/*
 * Translates an array element reference into DS2 method calls on the array's translation. Reads
 * use a get call with the index, and writes use the utility add call with the index and the value.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

@SuppressWarnings("serial")
public class ReferenceArrayElement extends LValue {

	public ReferenceArrayElement(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.ReferenceArrayElement inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		// Argument 1 is the array expression and argument 2 is the index.
		return DS2FormattedWriter.getMethodCall(getArg(1).exec(cxt), "get", new String[] { getArg(2).exec(cxt) });
	}

	public String execForSet(ParseTreeContext cxt, String value) {
		return Utilities.getArrayAddMethodCall(getArg(1).exec(cxt), getArg(2).exec(cxt), value);
	}
}
