/*
 * Counts each argument value through the base visitor and also records it, in arrival order, in a
 * list that getValues returns.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.ArrayList;
import java.util.List;

class ArgValueAccumulatingVisitor extends ArgValueVisitor
{
	private List<Double> m_values = new ArrayList<Double>();


	public ArgValueAccumulatingVisitor()
	{
	}

	@Override
	public void increment(FunctionType fnType, double curVal) throws EvaluationException
	{
		super.increment(fnType, curVal);

		m_values.add(new Double(curVal));
	}

	public List<Double> getValues()
	{
		// Returns the internal list itself, so later increments show up in it.
		return m_values;
	}
}
