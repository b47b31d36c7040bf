/*
 * Translates a unary negation node into DS2: the operator token mapped from this node's type code,
 * then its single operand's translation in parentheses.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

@SuppressWarnings("serial")
public class OpBooleanNot extends DS2TranslationTree {

	public OpBooleanNot(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		// The parentheses keep the operator applied to the whole operand expression, not just its
		// first term.
		return DS2FormattedWriter.asTokens(new String[] { OperatorMapping.getMapping(this.getType()), "(", getArg(1).exec(cxt), ")" });
	}

}
