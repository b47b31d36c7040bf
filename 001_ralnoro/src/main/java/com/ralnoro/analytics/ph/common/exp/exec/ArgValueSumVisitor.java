/*
 * Accumulates a plain sum and, only for CSS and USS, a sum of squares, then reports SUM, USS or
 * CSS from them.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

class ArgValueSumVisitor extends ArgValueVisitor
{
	private double m_sum;
	private double m_sumSquares;

	public ArgValueSumVisitor()
	{
		m_sum = 0;
		m_sumSquares = 0;
	}

	@Override
	public void increment(FunctionType fnType, double curVal) throws EvaluationException
	{
		super.increment(fnType, curVal);

		m_sum += curVal;

		if (fnType == FunctionType.CSS || fnType == FunctionType.USS)
			m_sumSquares += Math.pow(curVal, 2);
	}

	public double getValue(FunctionType fnType)
	{
		if (fnType == FunctionType.SUM)
			return m_sum;

		if (fnType == FunctionType.USS)
			return m_sumSquares;

		if (fnType == FunctionType.CSS)
			return m_sumSquares - Math.pow(m_sum, 2) / getNValues();

		throw new RDMAssertionException("Invalid operation");
	}
}
