/*
 * Tracks the smallest and largest argument value seen and reports MAX, MIN or RANGE from them.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

class ArgValueMinMaxVisitor extends ArgValueVisitor
{
	private double m_minVal;
	private double m_maxVal;

	@Override
	public void increment(FunctionType fnType, double curVal) throws EvaluationException
	{
		// The first value seeds both bounds, so the fields' initial zero never counts as data; for
		// 3 then -1, min is -1, max 3, range 4.
		if (this.getNValues() == 0)
		{
			super.increment(fnType, curVal);
			m_minVal = curVal;
			m_maxVal = curVal;
		}
		else
		{
			super.increment(fnType, curVal);
			m_minVal = Math.min(m_minVal, curVal);
			m_maxVal = Math.max(m_maxVal, curVal);
		}
	}

	public double getValue(FunctionType fnType)
	{
		if (fnType == FunctionType.MAX)
			return m_maxVal;

		if (fnType == FunctionType.MIN)
			return m_minVal;
		
		if (fnType == FunctionType.RANGE)
			return m_maxVal - m_minVal;

		throw new RDMAssertionException("Invalid operation");
	}
}
