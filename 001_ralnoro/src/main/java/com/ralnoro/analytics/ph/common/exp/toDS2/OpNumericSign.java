/*
 * Translates a unary sign node into DS2 by prefixing its single operand's translation with the
 * operator token mapped from the node's type code.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

@SuppressWarnings("serial")
public class OpNumericSign extends DS2TranslationTree {

	public OpNumericSign(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	/**
	 * This is plain concatenation with no space, so type code 51, which maps to "-", turns operand
	 * x into -x.
	 */
	@Override
	public String exec(ParseTreeContext cxt) {
		// output the sign directly before the operand
		return OperatorMapping.getMapping(getType()) + getArg(1).exec(cxt);
	}

}
