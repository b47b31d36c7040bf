package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedOperatorException;

/**
 * DS2 translation subclass for {@link com.ralnoro.analytics.ph.common.exp.OpIn}
 * operations
 * 
 */
@SuppressWarnings("serial")
public class OpIn extends OpWithOptionalNot {

	/**
	 * Default ctor
	 * 
	 * @param factory the factory used to produce DS2 implementations
	 * @param inVal compilation result for this tree
	 */
	public OpIn(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot) inVal);
	}

	/** {@inheritDoc} */
	@Override
	public String exec(ParseTreeContext cxt) {
		// IN has no DS2 translation, so any expression using it fails when exec runs.
		throw new UnsupportedOperatorException("IN");
	}
}
