package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

@SuppressWarnings("serial")
public class OpNumericPower extends DS2TranslationTree {

	public OpNumericPower(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		// don't include the parens in the ouput
		// output the binary operator with one space on each side.
		return DS2FormattedWriter.asTokens(new String[] { getArg(1).exec(cxt), OperatorMapping.getMapping(getType()), getArg(2).exec(cxt) });
	}

}
