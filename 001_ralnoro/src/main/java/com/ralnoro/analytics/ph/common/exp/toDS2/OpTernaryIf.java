/*
 * Translates a conditional expression node into DS2. The constructor builds translation trees for
 * the condition and both branches, and exec passes them to StmIfElse.exec to produce the output.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

@SuppressWarnings("serial")
public class OpTernaryIf extends DS2TranslationTree {
	private DS2TranslationTree _condition;
	private DS2TranslationTree _ifBlock;
	private DS2TranslationTree _elseBlock;

	/**
	 * The factory builds the three subtrees here. The superclass constructor receives only the
	 * compiled node.
	 */
	public OpTernaryIf(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.OpTernaryIf inVal) {
		super(inVal);
		_condition = ((DS2TranslationTree) factory.createClass(inVal.get_condition()));
		_ifBlock = ((DS2TranslationTree) factory.createClass(inVal.get_ifTrue()));
		_elseBlock = ((DS2TranslationTree) factory.createClass(inVal.get_ifFalse()));
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		return StmIfElse.exec(cxt, _condition, _ifBlock, true, _elseBlock, true);
	}
}
