package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

/**
 * DS2 translation subclass for {@link com.ralnoro.analytics.ph.common.exp.OpLike}
 * operations
 * 
 */
@SuppressWarnings("serial")
public class OpLike extends OpWithOptionalNot {

	/**
	 * Default ctor
	 * 
	 * @param factory the factory used to produce DS2 implementations
	 * @param inVal compilation result for this tree
	 */
	public OpLike(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot) inVal);
	}

	/** {@inheritDoc} */
	@Override
	public String exec(ParseTreeContext cxt) {
		String lhsVal = getArg(1).exec(cxt);
		String rhsVal = getArg(2).exec(cxt);
		// getNotKeyword returns null without a NOT modifier, so asTokens receives a null entry
		// between the operand and LIKE.
		return DS2FormattedWriter.asTokens(new String[] { lhsVal, super.getNotKeyword(), "LIKE", rhsVal });
	}
}
