/*
 * Translates a string concatenation node into DS2 as the left operand, the mapped operator token,
 * and the right operand, joined as tokens with no enclosing parentheses.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

@SuppressWarnings("serial")
public class OpStringConcatenate extends DS2TranslationTree {

	public OpStringConcatenate(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		// For type code 12 the token is ||, so operands a and b give a || b.
		return DS2FormattedWriter.asTokens(new String[] { getArg(1).exec(cxt), OperatorMapping.getMapping(getType()), getArg(2).exec(cxt) });
	}

}
