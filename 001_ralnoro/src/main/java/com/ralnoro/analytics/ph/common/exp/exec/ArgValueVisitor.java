/*
 * Base visitor that counts values passed to increment and values reported missing; subclasses
 * extend increment by calling this one, and override getValue, whose base form throws.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

class ArgValueVisitor
{
	private long m_nValues;
	private long m_nMissing;


	public ArgValueVisitor()
	{
		m_nValues = 0;
		m_nMissing = 0;
	}

	public void increment(FunctionType fnType, double curVal) throws EvaluationException
	{
		++m_nValues;
	}

	public double getValue(FunctionType fnType)
	{
		throw new RDMAssertionException("Invalid operation");
	}

	public long getNValues()
	{
		return m_nValues;
	}

	public void incrementMissingValues()
	{
		++m_nMissing;
	}

	public long getNMissing()
	{
		return m_nMissing;
	}

	public boolean allValuesMissing()
	{
		// True when no value was counted, even if none were missing either.
		return m_nValues == 0;
	}
}
