/*
 * Evaluates a sum over the function's arguments as doubles: a traverser walks the non-null
 * argument values and hands each to a summing visitor, and the function type is passed to both the
 * traversal and the final read of the result.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnSum extends FunctionCallBuiltin {

	/// Serialization
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////////
	/// 
	public FnSum(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	////////////////////////////////////////////////////////////////////////////
	/// 
	protected double getDoubleValue(ParseTreeExecutionContext cxt) 
				throws EvaluationException {

		// create a traverser over all non null argument values
		ArgValueTraverser traverser= new ArgValueTraverser(ValueTraverser.ValuesAreDouble.True, this, cxt);

		return getDoubleValue(_fnType, traverser);
	}
	
	/**
	 * Being static, it can sum the values of any ValueTraverser, not only one built over this
	 * call's arguments.
	 */
	static double getDoubleValue(FunctionType fnType, ValueTraverser traverser)
	{
		ArgValueVisitor visitor= new ArgValueSumVisitor();
		// The traversal must finish before getValue reads the accumulated total; a fresh visitor
		// per call keeps totals from leaking between evaluations.
		traverser.traverse(fnType, visitor, false);
		return visitor.getValue(fnType);
	}
}
